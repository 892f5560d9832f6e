/*
 * A break statement: validation rejects it outside a loop, and emission records that the statement
 * executed and then jumps through the enclosing loop stack's break handling.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class BreakStatement extends Statement {
    private final Loc loc;

    public BreakStatement(AstNode definingNode, Stmnt.BreakStmnt stmnt) {
        super(definingNode);

        this.loc = stmnt.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A leaf node with no scope push; the result of visit is ignored because there are no
        // children to skip.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!scope.isLooping()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.break"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Relies on validate having already rejected a break outside a loop; the check runs only
        // when assertions are enabled.
        assert !emitter.getLoopStack().isEmpty();

        emitter.emitStatementExecuted(loc, true, false);
        emitter.getLoopStack().emitBreak(loc);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
