/*
 * Wraps the optional receiver in front of a dot so that the member access can traverse, validate
 * and emit it; when there is no receiver it holds NOOP. Validation copies the receiver's type, or
 * the defining type when there is no receiver, and marks this node invalid whenever the receiver
 * is invalid.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.Optional;

public class DottedExpression extends Expression {
    private final Expression expression;

    public DottedExpression(AstNode definingNode, Optional<DottedExpr> dottedExpr) {
        super(definingNode);
        this.expression = dottedExpr.map(x -> AstNodeFactory.create(this, x.expr)).orElse(NOOP);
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
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // With no receiver the access is made against the enclosing type. That is why NOOP takes
        // getDefiningType here; calling NOOP.getType would return only its unresolved default.
        setType(expression == NOOP ? getDefiningType() : expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        // NOOP returns a synthetic location, so an implicit receiver reports no real source
        // position.
        return expression.getLoc();
    }

    public boolean isNoop() {
        return expression == NOOP;
    }

    public Expression getExpression() {
        return expression;
    }
}
