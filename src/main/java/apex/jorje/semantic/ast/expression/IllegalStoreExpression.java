/*
 * Represents an assignment target that cannot be stored to, and keeps only its source location.
 * Validation always marks it invalid with the invalid-assignment message, and it exposes no
 * children to traverse.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

public class IllegalStoreExpression extends Expression {
    private final Loc loc;

    public IllegalStoreExpression(AstNode definingNode, Expr x) {
        super(definingNode);
        this.loc = Location.from(x);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }

    @Override
    public void emit(Emitter emitter) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
