/*
 * Handles an explicit super(...) constructor call. Validation checks the arguments and collects
 * their types, and requires a superclass other than the base object type. It then looks up that
 * superclass's constructor by argument types and checks the caller may see it. The call must also
 * be the first statement of a constructor's top-level block. Emission loads this, pushes each
 * argument converted to the matched constructor's parameter type, and calls the resolved
 * constructor. The method field is set only by a successful lookup, and emit depends on it.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.IllegalInstanceReferenceVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class SuperMethodCallExpression extends Expression {

    private final Loc loc;
    private final List<Expression> parameters;
    /**
     * Null until validate finds the constructor; emit dereferences it, so emit requires a lookup
     * that succeeded.
     */
    private MethodInfo method;

    public SuperMethodCallExpression(AstNode definingNode, Expr.SuperMethodCallExpr expr) {
        super(definingNode);
        this.loc = expr.loc;

        this.parameters = AstNodeFactory.createExpressions(this, expr.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        // Validate each of the parameters before going further
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);

            // Each argument's type is collected even when that argument is invalid; the list is
            // only used once every argument has passed.
            builder.add(expression.getType());
            if (!scope.getErrors().isInvalid(expression)) {
                // Only arguments that validated are walked with IllegalInstanceReferenceVisitor.
                expression.traverse(new IllegalInstanceReferenceVisitor(), scope);
            }
        }

        List<TypeInfo> parameterTypes = builder.build();
        if (scope.getErrors().isInvalid(parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo type = getDefiningType();
        TypeInfo superType = type.parents().superType();

        // A class with no superclass, or whose superclass is only the base object type, has no
        // super constructor to call.
        if (superType == null || TypeInfoEquivalence.isEquivalent(superType, InternalTypeInfos.APEX_OBJECT)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", type));
            return;
        }

        // Constructors are found as methods named "<init>" returning void, matched against the
        // argument types.
        Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes);
        Result<MethodInfo> result =
                symbols.lookupMethodInfo(
                        getDefiningType(), IdentifierContext.OBJECT, superType, signature);
        // addIfError records the lookup failure against this node and returns true, which ends
        // validation.
        if (scope.getErrors()
                .addIfError(this, result, I18nSupplier.create("invalid.constructor", signature))) {
            return;
        }
        this.method = result.get();

        List<String> visibilityErrors =
                MethodCallVisibility.calculate(
                        getDefiningType(),
                        symbols.getAccessEvaluator(),
                        scope.isTestMethod(),
                        method);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }

        // The call is flagged as a super constructor call before the placement check, so the flag
        // is set even when that check fails.
        setConstructorCall(ConstructorCall.SUPER);

        // Valid only inside a constructor, as the first statement of its top-level block, and when
        // this expression is itself top-level rather than nested.
        if (scope.isOutsideMethod()
                || !scope.getMethod().isConstructor()
                || !scope.isTopLevelBlock()
                || !scope.isFirstStatementInBlock()
                || !isTopLevel()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.super.call"));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // load "this" (local slot 0)
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // Arguments are paired with the resolved parameter types; each value is converted from its
        // own type to the declared parameter type before the call.
        for (Pair<Expression, TypeInfo> pair :
                EqualPairIterator.iterable(parameters, method.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
        }
        emitter.emit(loc, method.getAsmMethod());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public int getNumParameters() {
        return parameters.size();
    }
}
