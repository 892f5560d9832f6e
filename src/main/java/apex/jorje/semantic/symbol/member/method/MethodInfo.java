package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * A method or constructor symbol. getSignature is used for lookups, getEmitSignature for the
 * bytecode call.
 */
public interface MethodInfo extends Member {
    /**
     * The identifier of the method, which a reified method takes from its original.
     */
    Identifier getIdentifier();

    List<TypeInfo> getParameterTypes();

    TypeInfo getReturnType();

    Signature getSignature();

    Signature getEmitSignature();

    InvocationType getInvocationType();

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation();

    List<Parameter> getParameters();

    boolean isConstructor();

    boolean isPropertyAccessor();

    boolean isTriggerInvoke();

    boolean isStaticInitialization();

    String getCanonicalName();

    /**
     * A reified method forwards this to its original, so all reifications share one canonical
     * name.
     */
    void setCanonicalName(String canonicalName);

    /**
     * The interface method this one implements, or null.
     */
    MethodInfo getMethodInterface();

    /**
     * Not every implementation accepts this: a reified method throws here.
     */
    void setMethodInterface(MethodInfo methodInterface);

    Generated getGenerated();

    boolean hasReturnValue();

    AsmMethod.Builder getAsmMethodBuilder();

    AsmMethod getAsmMethod();

    /**
     * The name used in emitted bytecode. It can differ from getName, as MethodNameMangler decides.
     */
    String getMangledName();

    String getMangledCanonicalName();

    ProfilingType getProfilingType();

    boolean isDuckTyped();

    List<BuiltInMethodValidator> getValidators();

    /**
     * True when the emitted call returns a more general type than getReturnType, so the caller must
     * convert the result.
     */
    boolean needsReturnTypeConversion();
}
