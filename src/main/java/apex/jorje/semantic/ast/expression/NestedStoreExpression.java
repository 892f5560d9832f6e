/*
 * Wraps a parenthesized assignment target such as (a) in (a) = 1. The inner node is built as a
 * store and shares this node's ExpressionOptions object, both at construction and whenever
 * setOptions replaces it. validate and emit just delegate to the inner node and take its type.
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
 * A parenthesized assignment target, as in (a) = 1; it stores through the target inside.
 */
public class NestedStoreExpression extends Expression {
    private final Loc loc;
    private final Expression expression;

    public NestedStoreExpression(AstNode definingNode, Expr.NestedExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        // createStore, not create, so the inner node is built as a target to write into.
        this.expression = AstNodeFactory.createStore(this, expr.expr);
        // The inner target shares this node's options, so flags set by the assignment reach it.
        this.expression.setOptions(getOptions());
    }

    @Override
    public void setOptions(ExpressionOptions options) {
        // Keeps the inner target in step when a parent swaps in a new options object after
        // construction.
        super.setOptions(options);
        expression.setOptions(options);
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
        // An invalid inner target marks this node invalid with no message of its own.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Only the type is copied; no nullability is set here.
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        // The inner target's store code is emitted unchanged.
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
