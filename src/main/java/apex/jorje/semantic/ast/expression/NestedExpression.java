/*
 * Wraps a parenthesized expression read as a value. validate copies the inner expression's type
 * and, when it has one, its not-nullable mark; emit emits the inner code with nothing added.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A parenthesized expression read as a value; it has the type and code of the expression inside.
 */
public class NestedExpression extends Expression {
    private final Loc loc;
    private final Expression expression;

    public NestedExpression(AstNode definingNode, Expr.NestedExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        // The inner node is built with this node as its parent.
        this.expression = AstNodeFactory.create(this, expr.expr);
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
        // An invalid inner expression marks this node invalid with no message of its own and
        // leaves the type unset.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Passed up only when the inner expression has it, so (x) is as nullable as x.
        if (!expression.isNullable()) {
            setNotNullable();
        }
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Adds no code of its own.
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }
}
