/*
 * Update statement: it fixes the operation to UPDATE and leaves validation and emission to the
 * shared DML base.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.DmlOperation;

/**
 * An update of one SObject or of a list of SObjects.
 */
public class DmlUpdateStatement extends AbstractDmlStatement {

    public DmlUpdateStatement(AstNode definingNode, Stmnt.DmlUpdateStmnt stmnt) {
        super(definingNode, DmlOperation.UPDATE, stmnt.loc, stmnt.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A false result from visit skips the operand, while visitEnd still closes this node.
        if (visitor.visit(this, scope)) {
            getExpression().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
