/*
 * Models an expression that names a class and evaluates to that class's System.Type object.
 * Validation resolves the referenced type and checks it is visible from the defining type. Only
 * then does it record System.Type as the expression's type. Emission needs the referenced type
 * stored during validation, so validate must run first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class ClassRefExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;
    /**
     * Set by validate before any check, so it holds the looked-up type even when validation then
     * fails.
     */
    private TypeInfo type;

    public ClassRefExpression(AstNode definingNode, Expr.ClassRefExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.typeRef = x.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T s) {
        // There are no child nodes, so the visitor sees only this node.
        visitor.visit(this, s);
        visitor.visitEnd(this, s);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);

        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Ensure this type is visible from the current context
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // The expression itself evaluates to a System.Type.
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), InternalTypeInfos.SYSTEM_TYPE);
        // The local shadows the field, so the field keeps the referenced class for emit while the
        // expression's own type becomes System.Type.
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // Pushes the referenced class's bytecode name, which the type-token call then consumes to
        // produce the Type value.
        emitter.push(loc, type.getBytecodeName());
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.getTypeToken());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
