/*
 * Validates and emits bytecode for a `new` expression with positional arguments. validate resolves
 * the type and rejects it if it is unresolved, invisible or abstract. It then branches on the kind
 * of type. Ordinary types have their arguments validated and a matching `<init>` method looked up
 * and stored in constructor. SObject and VfComponent types accept only an empty argument list.
 * emit branches the same way and reads the type and constructor fields that validate stored, so it
 * needs a successful validate first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class NewObjectExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;
    private final List<Expression> parameters;

    /**
     * Both are set in validate; constructor stays null for SObject and VfComponent types, or when
     * the lookup fails.
     */
    private TypeInfo type;
    private MethodInfo constructor;

    public NewObjectExpression(AstNode definingNode, Expr.NewExpr expr,
            ObjectCreator.NormalObjectCreator x) {
        super(definingNode);
        loc = expr.loc;
        typeRef = x.type;
        parameters = AstNodeFactory.createExpressions(this, x.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression expression : parameters) {
                expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The field is assigned before the resolution check, so it holds the looked-up type even
        // when validation stops here.
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Whether a type is visible can differ inside test methods, so the scope's test flag is
        // passed along.
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        if (type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.new.abstract", type));
            return;
        }

        type.accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                // Each argument is validated first so that its type is known, and the types are
                // collected in argument order to form the lookup signature.
                List<TypeInfo> parameterTypes = parameters.stream()
                        .map((expression) -> {
                            expression.validate(symbols, scope);
                            return expression.getType();
                        })
                        .collect(MoreIterables.toUnmodifiableList(parameters.size()));

                // If any argument is invalid, its type cannot be trusted, so the constructor
                // lookup is skipped.
                if (scope.getErrors().isInvalid(parameters)) {
                    scope.getErrors().markInvalid(NewObjectExpression.this);
                    return null;
                }

                // A constructor is looked up as a method named <init> returning void whose
                // parameters match the argument types.
                Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes);
                Result<MethodInfo> result =
                        symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.NONE, type, signature);

                // A constructable type gets an unknown-constructor message that lists the argument
                // types; any other type is reported as not constructable.
                I18nSupplier provider = TypeInfoUtil.isConstructable(type) ?
                        I18nSupplier.create("unknown.constructor", type.toString(), signature.getSignatureParameters()) :
                        I18nSupplier.create("type.not.constructable", type);
                // A true result means the lookup failed and the error has been recorded, so
                // constructor stays unset.
                if (scope.getErrors().addIfError(NewObjectExpression.this, result, provider)) {
                    return null;
                }
                NewObjectExpression.this.constructor = result.get();
                // Visibility errors mark the node invalid, but the resolved constructor is still
                // kept.
                List<String> visibilityErrors = MethodCallVisibility
                        .calculate(getDefiningType(), symbols.getAccessEvaluator(),
                                   scope.isTestMethod(), constructor);
                if (!visibilityErrors.isEmpty()) {
                    scope.getErrors().markInvalid(NewObjectExpression.this, visibilityErrors);
                }
                return null;
            }

            private void validateComponents() {
                // Arguments here are rejected outright and are never validated.
                if (!parameters.isEmpty()) {
                    scope.getErrors().markInvalid(NewObjectExpression.this,
                                                  I18nSupport.getLabel("invalid.normal.constructor",
                                                                       NewObjectExpression.this.type));
                }
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // An SObject equivalent to the internal aggregate-result type cannot be created;
                // the argument check still runs, so both errors can appear.
                if (TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SOBJECT_AGGREGATE_RESULT)) {
                    scope.getErrors().markInvalid(NewObjectExpression.this,
                                                  I18nSupport.getLabel("sobject.not.constructable",
                                                                       type));
                }

                validateComponents();
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo type) {
                validateComponents();
                return null;
            }
        });

        // The type is set even if the visitor recorded errors.
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        type.accept(new TypeInfoVisitor.Default<Void>() {
            private void visitDynamicTypeInfo(TypeInfo type) {
                // VfComponent objects are built with their no-argument constructor only.
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));

                if (isTopLevel()) {
                    // New objects as statements don't result in any kept value.
                    emitter.emit(loc, POP);
                }
            }

            @Override
            protected Void _default(TypeInfo type) {
                // When the proxy table has an entry for this constructor, that entry's method is
                // called instead of the constructor itself.
                MethodInfo proxy =
                        emitter.getProxyMethodTable().get(getLoc(), getDefiningType(), type, constructor);

                emitter.emitType(loc, NEW, type);
                // Unlike the other branches there is no POP: a top-level expression skips the DUP,
                // so the constructor consumes the only reference.
                if (!isTopLevel()) {
                    emitter.emit(loc, DUP);
                }

                // Arguments are paired with the constructor's emit-signature parameter types, and
                // each value is converted to its parameter type after it is emitted.
                for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.getEmitSignature().getParameterTypes())) {
                    pair.left.emit(emitter);
                    TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
                }

                AsmMethod asmMethod = (proxy != null) ? proxy.getAsmMethod() : constructor.getAsmMethod();
                emitter.emit(loc, asmMethod);
                return null;
            }

            @Override
            public Void visit(JavaTypeInfo type) {
                // The interop package prefix is added only when the name does not already have it,
                // so "a/B" becomes "com/salesforce/api/interop/a/B".
                String className = type.getBytecodeName().startsWith("com/salesforce/api/interop/") ?
                                   type.getBytecodeName() : "com/salesforce/api/interop/" + type.getBytecodeName();
                emitter.emitType(loc, NEW, className);

                // Keep a reference to the new instance past the constructor call.
                emitter.emit(loc, DUP);

                // Java-type arguments are emitted with no TypeConversion, unlike the default
                // branch.
                for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.getEmitSignature().getParameterTypes())) {
                    pair.left.emit(emitter);
                }

                // The call is rebuilt to name the prefixed class, so it matches the type created
                // by NEW above.
                emitter.emit(loc, constructor.getAsmMethodBuilder()
                                             .setDefiningTypeName(className)
                                             .build());

                if (isTopLevel()) {
                    // New objects as statements don't result in any kept value.
                    emitter.emit(loc, POP);
                }
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // The SObject is created with no arguments, and initializationCompleted then runs
                // on a copy, which leaves one reference.
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));
                emitter.emit(loc, DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(type));

                if (isTopLevel()) {
                    // New objects as statements don't result in any kept value.
                    emitter.emit(loc, POP);
                }
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo type) {
                visitDynamicTypeInfo(type);
                return null;
            }
        });
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Returns the printed type reference as the name of the call.
     */
    public String getMethodName() {
        return PrinterUtil.print(typeRef);
    }

    public List<Expression> getParameters() {
        return parameters;
    }

    /**
     * Returns null before validation, for SObject or VfComponent types, and when the lookup
     * failed.
     */
    public MethodInfo getConstructor() {
        return constructor;
    }
}
