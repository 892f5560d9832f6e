/*
 * Validates and emits an explicit this(...) call of another constructor. validate checks each
 * argument and forbids instance references in the valid ones. It then looks up a constructor of
 * the defining type by the argument types, stores it in method and checks where the call stands.
 * emit loads the receiver, pushes each argument converted to the matching parameter type, and
 * invokes that constructor, so it needs a successful validate.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Explicit this(...) call of another constructor of the same type; it is only valid as the first
 * top-level statement of a constructor.
 */
public class ThisMethodCallExpression extends Expression {

    private final Loc loc;
    /**
     * Kept in source order; emit pairs the list position by position with the constructor's
     * parameter types.
     */
    private final List<Expression> parameters;
    /**
     * Null until the constructor lookup succeeds.
     */
    private MethodInfo method;

    public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr expr) {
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
        // Every argument's type is collected, even an invalid one's, because the list is used only
        // after the invalid check.
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);

            builder.add(expression.getType());
            if (!scope.getErrors().isInvalid(expression)) {
                // Arguments run before the object is initialised, so they may not refer to
                // instance members.
                expression.traverse(new IllegalInstanceReferenceVisitor(), scope);
            }
        }

        List<TypeInfo> parameterTypes = builder.build();
        // Any invalid argument marks the call invalid with no message of its own.
        if (scope.getErrors().isInvalid(parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // <init> with a VOID return is how the lookup names a constructor; the defining type is
        // both where the lookup runs and the type searched.
        Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes);
        Result<MethodInfo> result =
                symbols.lookupMethodInfo(
                        getDefiningType(), IdentifierContext.OBJECT, getDefiningType(), signature);
        // addIfError records a failed lookup as invalid.constructor with the signature and answers
        // true.
        if (scope.getErrors()
                .addIfError(this, result, I18nSupplier.create("invalid.constructor", signature))) {
            return;
        }
        this.method = result.get();

        // Marks the node as a this(...) chain once a constructor is found.
        setConstructorCall(ConstructorCall.THIS);

        // Every condition must hold: inside a method that is a constructor, in its top-level
        // block, as the first statement, and not nested in another expression. For example,
        // this(1) placed after another statement is rejected.
        if (scope.isOutsideMethod()
                || !scope.getMethod().isConstructor()
                || !scope.isTopLevelBlock()
                || !scope.isFirstStatementInBlock()
                || !isTopLevel()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.this.call"));
            return;
        }

        // The type is the constructor's declared return type.
        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // load "this" (local slot 0)
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // Each argument is paired with the parameter type at the same position and converted to it
        // before the call.
        for (Pair<Expression, TypeInfo> pair :
                EqualPairIterator.iterable(parameters, method.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
        }
        // Invokes the chosen constructor on the receiver loaded first.
        emitter.emit(loc, method.getAsmMethod());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public int getNumParameters() {
        // The count of arguments as written, whether or not validation succeeded.
        return parameters.size();
    }
}
