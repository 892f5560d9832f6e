/*
 * Turns a parsed expression used as a statement into a node that owns the converted expression,
 * marked top-level. Validation checks the child first, then rejects expressions that may not stand
 * alone. Emission records that the statement ran, then emits the expression's code.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ExpressionStatement extends Statement {
    private final Expression expression;
    private final Loc loc;
    private final boolean canBeTopLevel;

    public ExpressionStatement(AstNode definingNode, Stmnt.ExpressionStmnt stmnt) {
        super(definingNode);
        this.loc = stmnt.loc;
        // Computed from the raw parsed expression before conversion. Validate consults it only
        // after the child expression proves valid.
        this.canBeTopLevel = TopLevel.canBeTopLevel(stmnt.expr);
        this.expression = AstNodeFactory.create(this, stmnt.expr);
        this.expression.setTopLevel();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // Read after the child's validate call and copied whether or not the child turned out
        // valid.
        setConstructorCall(expression.getConstructorCall());

        // An invalid child marks this statement invalid without a message of its own, so the
        // top-level check is skipped and no second error is added.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        if (!canBeTopLevel) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.statement"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(expression.getLoc(), true, false);
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
