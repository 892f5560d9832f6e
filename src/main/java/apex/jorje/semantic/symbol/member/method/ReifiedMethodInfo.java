/*
 * Wraps an existing method to show it with substituted types. The constructor builds a fresh
 * signature from the original's name, the new defining type, the return type and the parameters'
 * types. That signature drives lookups, getParameterTypes and toString. All other queries go to
 * the wrapped method, including the emit signature, the mangled names and the ASM method. Code
 * generation therefore calls the original and relies on needsReturnTypeConversion to adapt the
 * result.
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

import java.util.List;

/**
 * A method of a generic type seen through one of its reified types: the defining type, return type
 * and parameters are the reified ones, everything else comes from the original method, which is
 * also the method this one implements. Calls are emitted as calls of the original.
 */
public class ReifiedMethodInfo implements MethodInfo {
    /**
     * The method being reified; it answers everything except the types, and it is never replaced.
     */
    private final MethodInfo method;
    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final TypeInfo definingType;
    private final Signature signature;

    public ReifiedMethodInfo(MethodInfo method, TypeInfo returnType, List<Parameter> parameters,
            TypeInfo definingType) {
        this.method = method;
        this.returnType = returnType;
        this.parameters = parameters;
        this.definingType = definingType;
        // Built once, from the name in the original's signature and the reified defining type,
        // return type and parameter types. Two reifications of one method therefore have different
        // signatures but the same emit signature.
        this.signature = new Signature(method.getSignature().getName(), definingType, returnType,
                Parameter.toType(parameters));
    }

    @Override
    public Identifier getIdentifier() {
        return method.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        // Taken from the signature built in the constructor rather than read from the parameters
        // list.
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
        // Not the reified signature: the bytecode call targets the original's descriptor, which is
        // why a return type conversion can be needed.
        return method.getEmitSignature();
    }

    @Override
    public InvocationType getInvocationType() {
        return method.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return method.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return method.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return method.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return method.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return method.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return method.getCanonicalName();
    }

    /**
     * Sets it on the original, so every reification keeps the same spelling.
     */
    @Override
    public void setCanonicalName(String canonicalName) {
        method.setCanonicalName(canonicalName);
    }

    @Override
    public MethodInfo getMethodInterface() {
        // The original is reported as the implemented method, which ties each reification back to
        // the single method whose bytecode is called.
        return method;
    }

    @Override
    public void setMethodInterface(MethodInfo methodInterface) {
        throw new UnsupportedOperationException("a reified method always implements its original: " + this);
    }

    @Override
    public Generated getGenerated() {
        return method.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        // Decided from the reified return type, not by asking the original.
        return !TypeInfoEquivalence.isEquivalent(returnType, TypeInfos.VOID);
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        return method.getAsmMethodBuilder();
    }

    @Override
    public AsmMethod getAsmMethod() {
        return method.getAsmMethod();
    }

    @Override
    public String getMangledName() {
        return method.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return method.getMangledCanonicalName();
    }

    @Override
    public ProfilingType getProfilingType() {
        return method.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return method.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return method.getValidators();
    }

    /**
     * The original's call returns the unreified type, so a substituted return type needs a
     * conversion after the call.
     */
    @Override
    public boolean needsReturnTypeConversion() {
        // Compares the original's declared return type with the reified one. If the original
        // returns a type parameter and this reification returns a concrete type, they are not
        // equivalent and this answers true. If the reification leaves the return type equivalent,
        // it answers false.
        return !TypeInfoEquivalence.isEquivalent(method.getReturnType(), returnType);
    }

    @Override
    public String getName() {
        return method.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        // The reified type, not the original's, so this differs from the wrapped method even
        // though getModifiers and getLoc match it.
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return method.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // The visitor receives this wrapper, not the original.
        return visitor.visit(this);
    }

    @Override
    public Loc getLoc() {
        return method.getLoc();
    }

    @Override
    public String toString() {
        // Prints the reified signature, which is also what the setMethodInterface error message
        // shows.
        return signature.toString();
    }
}
