/*
 * Represents a `return` statement with an optional value. validate reports at most one error, the
 * first rule broken: a `return` outside a method, a value returned from a trigger's `invoke`, from
 * a constructor or from a void method, a missing value in a non-void method, or a value type that
 * cannot be assigned to the return type. emit converts the value to the method's return type and
 * runs any enclosing finally code before the return instruction.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import shaded.org.objectweb.asm.Opcodes;

public class ReturnStatement extends Statement {
    private final Expression expression;
    private final Loc loc;

    public ReturnStatement(AstNode definingNode, Stmnt.ReturnStmnt stmnt) {
        super(definingNode);
        loc = stmnt.loc;
        expression =
                stmnt.expr
                        .map(value -> AstNodeFactory.create(this, value))
                        .orElse(Expression.NOOP);

        // Always returnable, so enclosing blocks and branches treat control as never falling
        // through past it.
        setReturnable(true);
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

        // The else-if chain stops at the first failing rule. For example, a value returned from a
        // void constructor reports only the constructor error.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        } else if (scope.isOutsideMethod()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.from.non.method"));
        } else if (isTriggerInvoke(scope.getMethod()) && expression != Expression.NOOP) {
            // Return value in a trigger?
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.return"));
        } else if (scope.getMethod().isConstructor() && expression != Expression.NOOP) {
            // Return value in a constructor?
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.return"));
        } else if (expression != Expression.NOOP && !scope.getMethod().hasReturnValue()) {
            // Return value from void method?
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.void"));
        } else if (expression == Expression.NOOP && scope.getMethod().hasReturnValue()) {
            // No return value from non-void method?
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", scope.getMethod().getReturnType()));
        } else if (expression != Expression.NOOP && !Distance.get().canAssign(getDefiningType(), expression.getType(), scope.getMethod().getReturnType())) {
            // Checked last, so a conversion error is reported only when the value's presence
            // already matches the method.
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.conversion",
                    expression.getType(),
                    scope.getMethod().getReturnType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final MethodStack.MethodContext method = emitter.getMethodStack().peek();
        // The executed record is emitted before the value is evaluated.
        emitter.emitStatementExecuted(loc, true, false);
        final int opcode;

        if (expression != Expression.NOOP) {
            expression.emit(emitter);
            // The value is converted to the declared return type, and every value return uses
            // ARETURN.
            TypeConversion.emit(loc, emitter, expression.getType(), method.getMethodInfo().getReturnType());
            opcode = Opcodes.ARETURN;
        } else {
            opcode = Opcodes.RETURN;
        }

        // A value that must survive finally code is stored in a borrowed local, the finally jumps
        // are emitted, and the value is reloaded. The slot is then released for reuse.
        if (method.getMethodInfo().hasReturnValue() && emitter.getTryCatchFinallyStack().hasFinally()) {
            final int position = method.getLocalVariables().get();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, position);
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, position);
            method.getLocalVariables().clear(position);
        } else {
            // Void methods, and methods with no enclosing finally, only emit the finally jumps
            // before returning.
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
        }
        emitter.emit(loc, opcode);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    private boolean isTriggerInvoke(MethodInfo method) {
        // Both conditions must hold: the method must be named `invoke` and its defining type must
        // be a TRIGGER unit.
        return method.getDefiningType().getUnitType() == UnitType.TRIGGER && method.getName().equals("invoke");
    }
}
