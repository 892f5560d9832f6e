/*
 * Represents one Apex method call in the semantic tree: validate resolves and checks the target
 * method, and emit writes the JVM bytecode for the call. The constructor splits the written dotted
 * names into a receiver reference (every name but the last) and the method name (the last).
 * validate must succeed before emit or getMethod is used, because only it sets the method field
 * and the expression's type. emit first offers the call to each interceptor in order, then picks a
 * dispatch path from the receiver's type. finishCall then balances the operand stack against
 * whether the call's value is used.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class MethodCallExpression extends Expression {
    /**
     * emit checks these in this order; the first whose shouldIntercept accepts the call emits the
     * whole call itself, and normal dispatch is skipped.
     */
    private static final List<MethodCallInterceptor> INTERCEPTORS = ImmutableList.of(
        new MethodCallInterceptors.AddError(),
        new MethodCallInterceptors.GetQueryLocator(),
        new MethodCallInterceptors.IsFuture()
    );

    private final List<Expression> inputParameters;
    private final Identifier name;
    private final ReferenceExpression expression;

    /**
     * Resolved target, null until validate gets past the method lookup; emit, finishCall and every
     * interceptor read it.
     */
    private MethodInfo method;

    public MethodCallExpression(AstNode definingNode, Expr.MethodCallExpr expr) {
        super(definingNode);
        // For a.b.foo(x) the names [a, b, foo] give a receiver reference over [a, b] and the
        // method name foo.
        this.expression = new ReferenceExpression(this, ReferenceType.METHOD, expr.dottedExpr, expr.names.subList(0, expr.names.size() - 1));
        this.name = Iterables.getLast(expr.names);
        this.inputParameters = AstNodeFactory.createExpressions(this, expr.inputParameters);
    }

    /**
     * Compares by root type, so both the raw list iterator wrapper and any parameterized list
     * iterator become the internal system iterator; every other type is returned unchanged. emit
     * uses the result as the target type when a fast call's value must be converted.
     */
    static TypeInfo convertReturnTypeForFastCall(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(type), WrapperTypeInfos.SYSTEM_LIST_ITERATOR)
            ? InternalTypeInfos.SYSTEM_ITERATOR
            : type;
    }

    public Identifier getNameUsed() {
        return name;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // Under a symbol scope, lazy variable declaration is switched on only while the
            // receiver reference is traversed, so the arguments below are traversed without it.
            if (scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) scope).getSymbols();
                symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration());
                expression.traverse(visitor, scope);
                symbols.variables().clearAllowLazyDeclaration();
            } else {
                expression.traverse(visitor, scope);
            }
            for (Expression actualParameter : inputParameters) {
                actualParameter.traverse(visitor, scope);
            }
        }
        // visitEnd runs even when visit returns false and the children are skipped.
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration());
        // The finally block clears the lazy-declaration flag even if validating the reference
        // throws, so the flag never leaks into argument validation.
        try {
            expression.validate(symbols, scope);
        } finally {
            symbols.variables().clearAllowLazyDeclaration();
        }

        final ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();

        // Each argument is validated before its type is read, and the types are collected in
        // argument order to build the lookup signature.
        for (Expression expression : inputParameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }

        List<TypeInfo> actualParameterTypes = builder.build();

        // Errors are checked only after every argument is validated, so each argument still
        // reports its own errors.
        if (scope.getErrors().isInvalid(inputParameters, expression)) {
            // halt if the reference or the parameters already failed,
            // since we won't have completed properly
            // and may fail to produce additional errors
            scope.getErrors().markInvalid(this);
            return;
        }

        // The lookup key is the written name plus the argument types collected above, searched
        // against the receiver's type and context.
        Signature signature = SignatureFactory.create(name.value, TypeInfos.VOID, actualParameterTypes);

        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), expression.getContext(), expression.getType(), signature);
        // On lookup failure the error is recorded and validation stops, leaving method null and
        // the type unset.
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("invalid.method.not.found", signature, expression.getType()))) {
            return;
        }
        method = result.get();

        // Visibility problems mark the node invalid and end validation before the API-version and
        // static-context checks.
        List<String> visibilityErrors = MethodCallVisibility.calculate(getDefiningType(), symbols.getAccessEvaluator(), scope.isTestMethod(), method);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }

        // An API-version visibility error is recorded here without returning, so the method's
        // built-in validators still run.
        scope.getErrors().addIfError(
                this, getLoc(),
                VisibleApiVersionUtil.checkApiVisible(symbols, getDefiningType(), method.getName(), method.getModifiers(), Member.Type.METHOD));

        for (BuiltInMethodValidator validator : method.getValidators()) {
            validator.validate(symbols, scope, this);
        }

        // halt if validation fails for method
        if (scope.getErrors().isInvalid(this)) {
            return;
        }

        // A super call to an abstract method is an error only when the source version is newer
        // than V172; for older versions it passes validation and emit turns it into a no-op.
        if (method.getModifiers().has(ModifierTypeInfos.ABSTRACT)
                && ExpressionUtil.isSuperVariableExpression(expression.getDottedExpression().getExpression())
                && VersionUtil.get(this).isGreaterThan(Version.V172)) {
            scope.getErrors().markInvalid(
                    this, I18nSupport.getLabel("invalid.abstract.method.call", method, expression.getType()));
        }

        // The three context checks below do not return, so the return type is still set after any
        // of them fails.
        if (method.getModifiers().has(ModifierTypeInfos.STATIC)
                && expression.getContext() == IdentifierContext.OBJECT) {
            scope.getErrors().markInvalid(
                    this, I18nSupport.getLabel("invalid.static.method.context", method, expression.getType()));
        }

        // An instance method reached through a type name, as in TypeName.instanceMethod(), is
        // rejected.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && expression.getContext() == IdentifierContext.STATIC) {
            scope.getErrors().markInvalid(
                    this, I18nSupport.getLabel("invalid.non.static.method.context", method, expression.getType()));
        }

        // An unqualified instance method called from a static context has NONE as its context, so
        // it is caught here instead of by the check above.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && symbols.staticContext().get()
                && expression.getContext() == IdentifierContext.NONE) {
            scope.getErrors().markInvalid(
                this, I18nSupport.getLabel("invalid.non.static.method.context", method, expression.getType()));
        }

        // Return types that are internal type infos are resolved again through the symbol resolver
        // relative to the defining type; all other types are kept as they are.
        final TypeInfo returnType = method.getReturnType().accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(InternalTypeInfo type) {
                return symbols.lookupTypeInfo(MethodCallExpression.this.getDefiningType(), type);
            }
        });

        setType(returnType);
    }

    @Override
    public void emit(Emitter emitter) {
        // The current suppression flag is saved so it can be put back after emitting; calls to
        // debug on System, matched ignoring case, run with location output suppressed.
        final boolean originalSuppressLocation = emitter.getSuppressLocation();
        if (method.getName().equalsIgnoreCase("debug")
                && TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM, method.getDefiningType())) {
            emitter.setSuppressLocation(true);
        }

        for (MethodCallInterceptor interceptor : INTERCEPTORS) {
            if (interceptor.shouldIntercept(this)) {
                interceptor.intercept(this, emitter);
                return;
            }
        }

        // emit variable or other non-meta-method expressions
        emitReferenceExpression(emitter);

        // A non-null proxy, found by location, defining type, receiver type and method, takes
        // precedence over every other dispatch path below.
        MethodInfo proxy = emitter.getProxyMethodTable().get(getLoc(), getDefiningType(), expression.getType(), method);

        // An unqualified instance call loads local slot 0 as the receiver after the reference and
        // before the arguments, so the receiver ends up below the arguments on the stack.
        if (expression.getContext() == IdentifierContext.NONE && !method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitVar(name.loc, Opcodes.ALOAD, 0); // load `this`
        }

        emitParameters(emitter);

        if (proxy != null) {
            emitter.emit(name.loc, proxy.getAsmMethod());
            convertReturnTypeIfNecessary(emitter);
        } else if (TypeInfoUtil.isFastCallType(expression.getType())) {
            emitter.emit(name.loc, method.getAsmMethodBuilder().setDefiningTypeAsBytecodeMethodName(GenericTypeInfoUtil.getRootType(method.getDefiningType())).build());
            // we're in the middle of a fastCall
            if (!isTopLevel() && method.hasReturnValue() && !TypeInfoEquivalence.isEquivalent(method.getReturnType(), TypeInfos.OBJECT) && !method.isDuckTyped()) {
                // we wont know what type we are returning unconverted,
                // and we don't need the exact type, so end a fastCall on the best type we have
                emitter.push(Loc._SyntheticLoc(), convertReturnTypeForFastCall(method.getReturnType()).getBytecodeName());
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
            }
        } else if (ExpressionUtil.isSuperVariableExpression(expression.getDottedExpression().getExpression())) {
            // Super reference use, invokespecial for direct super call
            if (method.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
                // we are emitting an abstract super call, it should no-op
                // pop off the receiver
                emitter.emit(name.loc, Opcodes.POP);
                // pop off the parameters
                for (int i = 0; i < getInputParameters().size(); i++) {
                    emitter.emit(name.loc, Opcodes.POP);
                }
                // push null as the result when the value is used
                if (!isTopLevel() && method.hasReturnValue()) {
                    emitter.emit(name.loc, Opcodes.ACONST_NULL);
                }
                return;
            }
            // invokespecial calls the parent's implementation directly instead of dispatching
            // virtually back to an override.
            emitter.emit(name.loc, method.getAsmMethodBuilder().invokeSpecial().build());
        } else if (expression.getType().getBasicType() == BasicType.OBJECT) {
            // On Object receivers, equals and hashCode are matched ignoring case; every other
            // method is emitted as it is.
            if (method.getName().equalsIgnoreCase("equals")) {
                // equals is delegated to the System.equals method
                emitter.emit(name.loc, SystemMethods.equalsMethod());
            } else if (method.getName().equalsIgnoreCase("hashCode")) {
                emitter.emit(name.loc, SystemMethods.hashCodeMethod());
            } else {
                emitter.emit(name.loc, method.getAsmMethod());
            }
        } else if (expression.getType().getBasicType().isApexObject()) {
            method.getProfilingType().emit(emitter, this);

            // On Apex object receivers an instance method is emitted with the receiver's type as
            // its bytecode owner, while a static method keeps its own.
            AsmMethod asmMethod = !method.getModifiers().has(ModifierTypeInfos.STATIC) ?
                    method.getAsmMethodBuilder().setDefiningTypeAsBytecodeMethodName(expression.getType()).build() :
                    method.getAsmMethod();

            emitter.emit(name.loc, asmMethod);
            convertReturnTypeIfNecessary(emitter);
        } else if (expression.getType().getBasicType() == BasicType.JAVA) {
            emitter.emit(name.loc, method.getAsmMethod());
        } else if (expression.getType().getBasicType() == BasicType.SOBJECT) {
            // SObject methods are called through static equivalents, and the result is converted
            // or cast from that static method's return type to the declared return type.
            AsmMethod asmMethod = SObjectMethods.mapToStatic(method);
            emitter.emit(name.loc, asmMethod);
            TypeConversion.emitOrCheckCast(name.loc, emitter, asmMethod.signature.getReturnType(), method.getReturnType());
        } else {
            // Any remaining receiver kind records profiling and then goes through the built-in
            // method mapper.
            method.getProfilingType().emit(emitter, this);
            new BuiltInMethodMapper().emit(name.loc, emitter, method);
        }

        // This path ends every dispatch kind above except the abstract super no-op, which has
        // already returned.
        finishCall(emitter);

        emitter.setSuppressLocation(originalSuppressLocation);
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    public String getMethodName() {
        return name.value;
    }

    /**
     * Used on the proxy and Apex object paths; methods flagged for it get their result converted
     * from Object to the declared return type.
     */
    private void convertReturnTypeIfNecessary(Emitter emitter) {
        if (method.needsReturnTypeConversion()) {
            TypeConversion.emit(name.loc, emitter, TypeInfos.OBJECT, method.getReturnType());
        }
    }

    /**
     * A statement-level call with a value pops it, and a void call whose value is used pushes
     * null, so used calls always leave one value and top-level calls leave none.
     */
    public void finishCall(Emitter emitter) {
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.POP);
        }
        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.ACONST_NULL);
        }
    }

    private void emitParameters(Emitter emitter) {
        // Pairs each argument with the emit signature's parameter type at the same position; each
        // is emitted and then converted from its own type to that parameter type.
        for (Pair<Expression,TypeInfo> pair : EqualPairIterator.iterable(inputParameters, method.getEmitSignature().getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(name.loc, emitter, pair.left.getType(), pair.right);
        }
    }

    private boolean allowLazyDeclaration() {
        // True when this node's version is V174 or older, because V174 is compared against it with
        // greater-than-or-equal.
        return Version.V174.isGreaterThanOrEqual(VersionUtil.get(this));
    }



    public MethodInfo getMethod() {
        // The assert only fires with assertions enabled; otherwise null is returned for a call
        // that was never resolved.
        assert method != null;
        return method;
    }

    public List<Expression> getInputParameters() {
        return inputParameters;
    }

    public void emitReferenceExpression(Emitter emitter) {
        boolean shouldReset = false;
        try {
            // The load visitor is cleared only when setting it returned true, and inside finally,
            // so an exception while emitting still clears a visitor installed here.
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            expression.emit(emitter);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    public ReferenceExpression getReferenceExpression() {
        return expression;
    }
}
