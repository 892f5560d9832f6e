/*
 * Collects the pieces of a StandardMethodInfo through chained setters and turns them into one
 * object in build(). Several setters depend on earlier ones: the parameter helpers need the
 * defining type, and the string form of setEmitSignature needs the parameters already set. build()
 * checks the required fields, derives the final name and invocation type, and hands the builder
 * itself to the StandardMethodInfo constructor, which reads everything back through the getters.
 * Modifiers and generated may each be set only once.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterUtil;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class StandardMethodInfoBuilder {
    private Generated generated;
    private TypeInfo definingType;
    /**
     * inputName is what callers set; name stays null until build() derives it, replacing it with
     * <init> for constructors.
     */
    private Identifier inputName;
    private Identifier name;
    private ModifierGroup modifiers;
    private List<Parameter> parameters = Collections.emptyList();
    /**
     * Null until a return type setter or setConstructor runs; StandardMethodInfo calls get() on
     * it, so building without one fails.
     */
    private TypeReference returnType = null;
    /**
     * Derived only in build(); there is no setter.
     */
    private InvocationType invocationType = null;
    private Signature emitSignature;
    private JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    private boolean isPropertyAccessor = false;
    private boolean isConstructor;
    private boolean isTriggerInvoke;
    private ProfilingType profilingType = ProfilingType.NONE;
    private boolean isDuckTyped;
    private List<BuiltInMethodValidator> validators = Collections.emptyList();

    StandardMethodInfoBuilder() {
        this.javaSfdcOnlyAnnotation = null;
    }

    /**
     * Requires the defining type, input name, modifiers and generated to be set; these assertions
     * are checked only when assertions are enabled.
     */
    public MethodInfo build() {
        assert definingType != null : "no defining type";
        assert inputName != null : "no inputName";
        assert modifiers != null : "no modifiers";
        assert generated != null : "no generated";

        // Constructors always get an <init> name at the input name's location, even when inputName
        // holds some other name.
        name = isConstructor ? Identifier._Identifier(inputName.loc, "<init>") : inputName;
        // Static takes priority: a static property accessor is STATIC, a non-static constructor or
        // property accessor is SPECIAL, and everything else is VIRTUAL.
        invocationType = modifiers.has(ModifierTypeInfos.STATIC) ? InvocationType.STATIC
                : isConstructor || isPropertyAccessor ? InvocationType.SPECIAL : InvocationType.VIRTUAL;
        return new StandardMethodInfo(this);
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public StandardMethodInfoBuilder setModifiers(ModifierGroup modifiers) {
        // Modifiers may be set once and never to null.
        assert this.modifiers == null;
        assert modifiers != null;
        this.modifiers = modifiers;
        return this;
    }

    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    public StandardMethodInfoBuilder setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation) {
        this.javaSfdcOnlyAnnotation = javaSfdcOnlyAnnotation;
        return this;
    }

    public Loc getLoc() {
        return inputName.loc;
    }

    public Signature getEmitSignature() {
        return emitSignature;
    }

    public StandardMethodInfoBuilder setEmitSignature(Signature signature) {
        this.emitSignature = signature;
        return this;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * Stores only the input name; build() fills in the derived name, so getName returns null
     * before then.
     */
    public StandardMethodInfoBuilder setName(Identifier name) {
        this.inputName = name;
        return this;
    }

    public StandardMethodInfoBuilder setName(String name) {
        return setName(JadtFactory.identifier(name));
    }

    public Identifier getInputName() {
        return inputName;
    }

    /**
     * Parameters must be set first, since the assertion compares the count against them; the
     * resulting signature has no defining type.
     */
    public StandardMethodInfoBuilder setEmitSignature(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        assert parameterTypes.length == parameters.size();
        this.emitSignature = SignatureFactory.create(name, returnType, parameterTypes);
        return this;
    }


    /**
     * The hidden and named variants differ only in the ParameterUtil conversion; each needs
     * setDefiningType to have been called earlier.
     */
    public StandardMethodInfoBuilder setHiddenParameterTypes(TypeInfo... parameterTypes) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toHidden(definingType, Arrays.asList(parameterTypes)));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(List<TypeInfo> parameterTypes) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toNamed(definingType, parameterTypes));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(TypeInfo... parameterTypes) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toNamed(definingType, Arrays.asList(parameterTypes)));
    }

    /**
     * Sets the void return, the <init> input name and the constructor flag together. A later
     * setName or setReturnType(Optional.of(...)) overwrites part of this.
     */
    public StandardMethodInfoBuilder setConstructor() {
        this.returnType = TypeReferences.createResolved(TypeInfos.VOID);
        this.inputName = JadtFactory.identifier("<init>");
        this.isConstructor = true;
        return this;
    }

    public StandardMethodInfoBuilder setPropertyAccessor() {
        this.isPropertyAccessor = true;
        return this;
    }

    public StandardMethodInfoBuilder setTriggerInvoke() {
        this.isTriggerInvoke = true;
        return this;
    }

    public Generated getGenerated() {
        return generated;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        // May be set only once.
        assert this.generated == null;
        this.generated = generated;
        return this;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public StandardMethodInfoBuilder setParameters(Parameter... parameters) {
        return setParameters(ImmutableList.copyOf(parameters));
    }

    /**
     * Stores the list as given, without copying; the default is an empty list.
     */
    public StandardMethodInfoBuilder setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
        return this;
    }

    public StandardMethodInfoBuilder copyParameters(List<Parameter> parameters) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.copy(definingType, parameters));
    }

    public StandardMethodInfoBuilder setFormalParameters(List<FormalParameter> parameters) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toParameter(definingType, parameters));
    }

    public TypeReference getReturnType() {
        return returnType;
    }

    /**
     * Wraps a known type as a resolved reference and leaves the constructor flag alone, unlike the
     * Optional overload.
     */
    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        this.returnType = TypeReferences.createResolved(returnType);
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(Optional<TypeRef> type) {
        // An absent type ref marks a constructor: the return type becomes void and the flag is
        // set. A present one becomes a resolvable reference and clears the flag, even one set by
        // setConstructor.
        this.returnType = type.map(TypeReferences::createResolvable).orElse(TypeReferences.createResolved(TypeInfos.VOID));
        this.isConstructor = !type.isPresent();
        return this;
    }

    public InvocationType getInvocationType() {
      return this.invocationType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    @SfdcCalled
    public StandardMethodInfoBuilder setConstructor(boolean isConstructor) {
        if (isConstructor) {
            setConstructor();
        }
        return this;
    }

    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    public boolean isTriggerInvoke() {
        return isTriggerInvoke;
    }

    public ProfilingType getProfilingType() {
        return profilingType;
    }

    public StandardMethodInfoBuilder setProfilingType(ProfilingType profilingType) {
        this.profilingType = profilingType;
        return this;
    }

    public StandardMethodInfoBuilder setDuckTyped() {
        this.isDuckTyped = true;
        return this;
    }

    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    public StandardMethodInfoBuilder setValidators(BuiltInMethodValidator... validators) {
        return setValidators(Arrays.asList(validators));
    }

    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    public StandardMethodInfoBuilder setValidators(List<BuiltInMethodValidator> validators) {
        // Keeps a read-only view of the caller's list rather than a copy, so later changes to that
        // list still show through.
        this.validators = Collections.unmodifiableList(validators);
        return this;
    }
}
