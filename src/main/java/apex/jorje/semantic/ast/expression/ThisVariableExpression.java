/*
 * Represents this used as a value. validate rejects it in a static context and otherwise types it
 * as the defining type. emit loads local slot 0, where the JVM keeps the receiver of an instance
 * method.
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
import apex.jorje.services.I18nSupport;

import shaded.org.objectweb.asm.Opcodes;

/**
 * this used as a value: the current instance, typed as the defining type.
 */
public class ThisVariableExpression extends Expression {

    private final Loc loc;

    public ThisVariableExpression(AstNode definingNode, Expr.ThisVariableExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        // It always denotes the current object, so it is never null.
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no children, so the answer of visit is not used and visitEnd always follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // There is no instance in a static context.
        if (symbols.staticContext().get()) {
            scope.getErrors()
                    .markInvalid(this, I18nSupport.getLabel("invalid.this.static.context"));
            return;
        }

        // The value has the type of the class whose code contains it.
        setType(getDefiningType());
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
