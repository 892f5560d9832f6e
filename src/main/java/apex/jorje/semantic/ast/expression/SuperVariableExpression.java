/*
 * Handles the super keyword used as a value. Validation rejects it in a static context or in a
 * class without a superclass, and otherwise gives it the superclass type. Emission loads this,
 * because super refers to the same instance seen as its superclass.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import shaded.org.objectweb.asm.Opcodes;

public class SuperVariableExpression extends Expression {

    private final Loc loc;

    public SuperVariableExpression(AstNode definingNode, Expr.SuperVariableExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no child nodes, so visit's return value is not needed and visitEnd always
        // follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // In a static context there is no instance for super to refer to.
        if (symbols.staticContext().get()) {
            scope.getErrors()
                    .markInvalid(this, I18nSupport.getLabel("invalid.super.static.context"));
            return;
        }

        TypeInfo type = getDefiningType();
        TypeInfo superType = type.parents().superType();

        // Only a missing superclass is rejected here; a superclass that is the base object type is
        // accepted.
        if (superType == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", type));
            return;
        }

        setType(superType);
    }

    @Override
    public void emit(Emitter emitter) {
        // load "this" (local slot 0)
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
