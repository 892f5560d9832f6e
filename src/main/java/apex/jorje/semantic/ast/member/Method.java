/*
 * Wraps one method's builder, modifiers, body and locals, and turns them into a MethodInfo,
 * validation errors and bytecode. resolve must run first: validate and emit both read methodInfo
 * without a null check. resolve fills the locals with the parameters. validate checks modifiers,
 * return type, parameters and body, then rolls their errors up onto this node. emit writes the
 * method header and annotations, then, unless the method is abstract, emits the body inside a
 * method context pushed on the emitter's stack.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.modifier.Annotations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import java.util.List;

import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;

/**
 * AST node for a method, constructor or property accessor. The MethodInfo is built once, by
 * resolve, which also puts the parameters into the method's locals.
 */
public class Method implements AstNode {
    private final AstNode definingNode;
    private final StandardMethodInfoBuilder builder;
    private final ModifierNode modifiers;
    private final MethodBlockStatement body;
    private final LocalVariableScope locals;

    /**
     * Null until resolve runs; later calls to resolve leave it unchanged.
     */
    private MethodInfo methodInfo;

    public Method(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
        this.definingNode = definingNode;
        this.builder = builder;
        this.modifiers = new ModifierNode(this, builder.getModifiers());
        this.body = new MethodBlockStatement(this, root);
        // Empty until resolve adds each parameter's variable, in parameter order.
        this.locals = new LocalVariableScope();
    }

    /**
     * Visits modifiers, parameters and then the body, with the parameters in scope.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Parameter parameter : getParameters()) {
                    parameter.traverse(visitor, scope);
                }
                body.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Modifier rules run only for methods written in source; accessors are checked with their
     * property.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // Runs for every method, accessors included, though the modifier rules below skip
            // accessors and generated methods.
            modifiers.validate(symbols, scope);
            if (methodInfo.getGenerated().isUserDefined && !methodInfo.isPropertyAccessor()) {
                new MethodContext(methodInfo, this, scope).validate();
            }

            final TypeInfo returnType = methodInfo.getReturnType();
            // An unresolved return type reports its own resolution errors, and the visibility
            // check is then skipped.
            if (!returnType.isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(returnType));
            } else if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), returnType, false)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", returnType));
            }

            for (Parameter parameter : getParameters()) {
                parameter.validate(symbols, scope);
            }
            body.validate(symbols, scope);
            // Reported only for a user-written, non-accessor, non-constructor method that declares
            // a return value and has a body which isReturnable says can finish without returning.
            if (methodInfo.getGenerated().isUserDefined && !methodInfo.isPropertyAccessor()
                    && !methodInfo.isConstructor() && methodInfo.hasReturnValue()
                    && body.hasBody() && !body.isReturnable()) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("missing.return.statement", returnType));
            }

            // A method whose own checks passed is still marked invalid when any parameter, its
            // modifiers or its body was marked.
            if (scope.getErrors().isInvalid(getParameters(), modifiers, body)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Abstract and interface methods get no code. Otherwise slot 0 holds this for an instance
     * method, the parameters take the next slots, and a void body that does not end in a return
     * gets one.
     */
    @Override
    public void emit(Emitter emitter) {
        final AsmMethod asmMethod = methodInfo.getAsmMethod();
        final boolean isInterface = getDefiningType().getUnitType() == UnitType.INTERFACE;
        // An interface method counts as abstract whatever its modifiers say.
        final boolean isAbstract = isInterface || methodInfo.getModifiers().has(ModifierTypeInfos.ABSTRACT);

        int access = methodInfo.getModifiers().getJavaModifiers();
        if (isInterface) {
            // OR keeps the other access bits taken from the modifiers and adds public and abstract
            // on top.
            access |= Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT;
        }

        final MethodVisitor methodVisitor = emitter.getTypeStack().peek().getClassWriter().visitMethod(
                access, asmMethod.function, asmMethod.signature.getValue(), null, null);

        // The name written in source is kept only when it is emitted under another one.
        final String developerName = asmMethod.function.equals(methodInfo.getCanonicalName())
                ? null : methodInfo.getCanonicalName();
        // Set before the modifiers emit, since they write through this visitor; the finally unsets
        // it even when emitting fails.
        emitter.getAnnotationVisitor().set(methodVisitor, developerName);
        try {
            modifiers.emit(emitter);
        } finally {
            emitter.getAnnotationVisitor().unset();
        }

        // No method context is pushed and no code is written, so the parameters get no slots here.
        if (isAbstract) {
            methodVisitor.visitEnd();
            return;
        }

        // Generated.ANONYMOUS methods are emitted with code locations suppressed.
        final MethodStack.MethodContext context = MethodStack.MethodContext.builder()
                .setMethodInfo(methodInfo)
                .setMethodVisitor(methodVisitor)
                .setSuppressCodeLocations(methodInfo.getGenerated() == Generated.ANONYMOUS)
                .build();
        emitter.getMethodStack().push(context);
        try {
            // Slot 0 must be taken before the parameters get theirs; for an instance method
            // (String a, Integer b), this is slot 0, then a and b follow.
            if (methodInfo.getInvocationType() != InvocationType.STATIC) {
                context.getLocalVariables().add();
            }
            for (Parameter parameter : getParameters()) {
                // Called for its side effect: asking each parameter for its position in order
                // gives it a slot before any local of the body takes one.
                parameter.getVariable().getPosition(emitter);
            }

            body.emit(emitter);

            // Only void methods get the trailing RETURN; a method with a return value gets nothing
            // added here.
            if (!methodInfo.hasReturnValue() && !body.isLastStatementReturn()) {
                emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
            }
        } finally {
            // Popped in finally so the stack stays balanced when body emission throws.
            emitter.getMethodStack().pop();
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    /**
     * Resolves the annotations, the parameters and the return type, then builds the MethodInfo;
     * later calls keep the first one.
     */
    public void resolve(SymbolResolver symbols) {
        // Without this guard a second call would add the parameters to locals again.
        if (methodInfo != null) {
            return;
        }

        Annotations.resolve(builder.getModifiers(), () -> VersionUtil.get(this));
        for (Parameter parameter : getParameters()) {
            parameter.resolve(symbols);
            // Each parameter is resolved before it is added, so locals only hold variables of
            // resolved parameters.
            locals.add(parameter.getVariable());
        }
        // Resolved against this method's defining type, before the MethodInfo is built.
        builder.getReturnType().resolve(symbols, getDefiningType());

        methodInfo = builder.build();
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    /**
     * The parameters, once resolved.
     */
    public LocalVariableScope getLocals() {
        return locals;
    }

    public ModifierGroup getModifiers() {
        return builder.getModifiers();
    }

    /**
     * Read from the builder on each call, so traverse, validate, emit and resolve all see the same
     * list in the same order.
     */
    private List<Parameter> getParameters() {
        return builder.getParameters();
    }
}
