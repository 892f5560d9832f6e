/*
 * Holds the resolved description of one method: its name, parameters, return type, invocation
 * kind, modifiers and flags, plus a Signature built from them. It is made only through
 * StandardMethodInfoBuilder.build, which fills in the name and invocation type that the
 * constructor reads. Most state is fixed at construction; the canonical name and the method
 * interface are set afterwards. Emitting a call goes through getAsmMethodBuilder, which combines
 * the invocation type, defining type, mangled canonical name and emit signature.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;

import java.util.List;

public class StandardMethodInfo implements MethodInfo {
    private final TypeInfo definingType;
    private final Identifier name;
    private final Identifier inputName;
    private final List<Parameter> parameters;
    private final InvocationType invocationType;
    private final TypeInfo returnType;
    private final Signature signature;
    private final Signature emitSignature;
    private final boolean isConstructor;
    private final ModifierGroup modifiers;
    private final JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    private final Generated generated;
    private final boolean isStaticInitialization;
    private final String mangledName;
    private final ProfilingType profilingType;
    private final boolean isDuckTyped;
    private final List<BuiltInMethodValidator> validators;
    private final boolean isPropertyAccessor;
    private final boolean isTriggerInvoke;

    /**
     * Mutable, unlike the fields above; setCanonicalName keeps this in step with
     * mangledCanonicalName.
     */
    private String canonicalName;
    private String mangledCanonicalName;

    // set later through setMethodInterface; never set to this method itself
    private MethodInfo methodInterface;

    /**
     * Expects build() to have run first, since on a builder used directly the name and invocation
     * type are still null.
     */
    StandardMethodInfo(StandardMethodInfoBuilder builder) {
        this.definingType = builder.getDefiningType();
        this.name = builder.getName();
        this.inputName = builder.getInputName();
        this.modifiers = builder.getModifiers();
        this.javaSfdcOnlyAnnotation = builder.getJavaSfdcOnlyAnnotation();
        this.parameters = builder.getParameters();
        // The builder starts with a null return TypeReference, so setReturnType or setConstructor
        // must have run before this line, or get() is called on null.
        this.returnType = builder.getReturnType().get();
        this.invocationType = builder.getInvocationType();
        // Built from name.value, which is <init> for constructors, so the Signature reports
        // isConstructor consistently with this object.
        this.signature = new Signature(name.value, definingType, returnType, Parameter.toType(parameters));
        // A separate emit signature is used only when the builder supplies one; otherwise emitting
        // uses the lookup signature.
        this.emitSignature = MoreObjects.firstNonNull(builder.getEmitSignature(), signature);
        this.isConstructor = builder.isConstructor();
        this.isStaticInitialization = name.value.equals("<clinit>");
        this.canonicalName = name.value;
        this.generated = builder.getGenerated();
        // The mangler receives this object while the fields assigned below are still at their
        // defaults, so reordering these assignments changes what it can read.
        this.mangledName = MethodNameMangler.getMangledName(this, name.value);
        // Both mangled names start equal and differ only after setCanonicalName is called.
        this.mangledCanonicalName = this.mangledName;
        this.profilingType = builder.getProfilingType();
        this.isDuckTyped = builder.isDuckTyped();
        this.validators = builder.getValidators();
        this.isPropertyAccessor = builder.isPropertyAccessor();
        this.isTriggerInvoke = builder.isTriggerInvoke();
    }

    public static StandardMethodInfoBuilder builder() {
        return new StandardMethodInfoBuilder();
    }

    @Override
    public Identifier getIdentifier() {
        // Returns the identifier given to the builder; for constructors build() may have stored a
        // separate <init> identifier as name, which getName and getLoc use instead.
        return inputName;
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return invocationType;
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return isConstructor;
    }
    @Override
    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    @Override
    public boolean isTriggerInvoke() {
        return isTriggerInvoke;
    }

    @Override
    public boolean isStaticInitialization() {
        return isStaticInitialization;
    }

    /**
     * Gets the canonical name for this method. It starts out as the method name and may be replaced by a
     * case-insensitively equal name.
     *
     * @return the canonical name for this method.
     */
    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Only a different casing of the method's own name is accepted, for example fooBar to
        // FooBar. The mangled canonical name is recomputed to match, while mangledName keeps the
        // original.
        assert canonicalName.equalsIgnoreCase(name.value);
        this.canonicalName = canonicalName;
        this.mangledCanonicalName = MethodNameMangler.getMangledName(this, canonicalName);
    }

    @Override
    public MethodInfo getMethodInterface() {
        return methodInterface;
    }

    @Override
    public void setMethodInterface(MethodInfo methodInterface) {
        // A method may not be recorded as its own interface.
        assert methodInterface != this;
        this.methodInterface = methodInterface;
    }

    @Override
    public Generated getGenerated() {
        return generated;
    }

    @Override
    public boolean hasReturnValue() {
        // Constructors get a void return type from the builder, so this is false for them.
        return !TypeInfoEquivalence.isEquivalent(returnType, TypeInfos.VOID);
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Emits the mangled canonical name, so a setCanonicalName call changes the function name
        // in the bytecode call. It also uses the emit signature rather than the lookup signature.
        return AsmMethod.builder()
                .invoke(invocationType)
                .setDefiningTypeAsBytecodeMethodName(getDefiningType())
                .setFunction(getMangledCanonicalName())
                .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        return getAsmMethodBuilder().build();
    }

    @Override
    public String getMangledName() {
        return mangledName;
    }

    @Override
    public String getMangledCanonicalName() {
        return mangledCanonicalName;
    }

    @Override
    public ProfilingType getProfilingType() {
        return profilingType;
    }

    @Override
    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return false;
    }

    @Override
    public String getName() {
        return name.value;
    }

    @Override
    public TypeInfo getDefiningType() {
        return this.definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Loc getLoc() {
        // For constructors this is the input name's location, because build() copies it into the
        // <init> identifier.
        return name.loc;
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }
}
