/*
 * A DELETE DML statement that passes the operation, location and target expression to
 * AbstractDmlStatement. Traversal visits the expression only when visit returns true, and it
 * pushes no scope.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.DmlOperation;

public class DmlDeleteStatement extends AbstractDmlStatement {

    public DmlDeleteStatement(AstNode definingNode, Stmnt.DmlDeleteStmnt stmnt) {
        super(definingNode, DmlOperation.DELETE, stmnt.loc, stmnt.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            getExpression().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
