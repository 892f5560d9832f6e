package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Utility class that gets a representation of a built-in and returns the AsmMethod
 * that represents the built-in's implementation.
 */
class BuiltInMethodMapper {

    // For certain Apex classes, like Blob, there are native bytecode classes.
    // There is a super set of methods for these Apex classes that are also available in bytecode,
    // such String.toLowerCase(). However there are others that are only available with a first
    // parameter of the defining type. There is no Shape in the string class, only functions like
    // length(String) with the first parameter as a string. This class is used to lookup the
    // method and return the relevant AsmMethod representation from the built in.

    private static final Set<String> ID_METHOD_NAMES = CaseInsensitiveSet.builder()
            .add("getSObjectType")
            .build();

    /**
     * Non-static methods on exactly these types are emitted as static calls that take the receiver
     * as their first argument.
     */
    private static final Set<TypeInfo> MAPPED_TYPES = ImmutableSet.<TypeInfo>builder()
            .add(TypeInfos.BLOB)
            .add(TypeInfos.BOOLEAN)
            .add(TypeInfos.CURRENCY)
            .add(TypeInfos.DATE)
            .add(TypeInfos.DATE_TIME)
            .add(TypeInfos.DECIMAL)
            .add(TypeInfos.DOUBLE)
            .add(TypeInfos.ID)
            .add(TypeInfos.INTEGER)
            .add(TypeInfos.LONG)
            .add(TypeInfos.STRING)
            .add(TypeInfos.TIME)
            .build();

    @VisibleForTesting
    Signature convertSignatureForEmit(MethodInfo method) {
        // The emit signature, not the declared one, supplies the name, the return type and the
        // parameter types.
        Signature signatureToEmit = method.getEmitSignature();

        ImmutableList.Builder<TypeInfo> parameters = ImmutableList.builder();

        // The receiver type goes first so the call matches the static form, e.g. String foo():
        // Integer becomes foo(String): Integer.
        if (convert(method)) {
            parameters.add(method.getDefiningType());
        }

        for (TypeInfo type : signatureToEmit.getParameterTypes()) {
            parameters.add(mapToGenericSObject(type));
        }

        // ID getSObjectType is emitted as returning Object. The conversion in emit turns the
        // result back into the declared type.
        TypeInfo returnType = isUseValueTypeMethod(method) ? TypeInfos.OBJECT : mapToGenericSObject(signatureToEmit.getReturnType());

        return SignatureFactory.create(signatureToEmit.getName(), returnType, parameters.build());
    }

    // Get the signature to use for emit.  SObjects will shape the return type
    // and parameter types out at runtime.
    TypeInfo mapToGenericSObject(TypeInfo type) {
        // Any SObject subtype collapses to the generic SObject, e.g. SOBJECT_USER is emitted as
        // SOBJECT.
        return type.getBasicType() == BasicType.SOBJECT ? TypeInfos.SOBJECT : type;
    }

    // This boolean determines whether a caller should use the value type to invoke
    // getSObjectType().
    boolean isUseValueTypeMethod(MethodInfo method) {
        // This needs both the ID defining type and the name, and the name match ignores case.
        return method.getDefiningType().getBasicType() == BasicType.ID
                && ID_METHOD_NAMES.contains(method.getName());
    }

    int convertInvocation(MethodInfo method) {
        // This must use the same convert() test as convertSignatureForEmit, or the opcode and the
        // prepended receiver parameter disagree.
        return method.getModifiers().has(ModifierTypeInfos.STATIC) || convert(method)
                ? Opcodes.INVOKESTATIC
                : Opcodes.INVOKEVIRTUAL;
    }

    /**
     * Static methods are left out because they have no receiver to prepend.
     */
    private boolean convert(MethodInfo method) {
        return !method.getModifiers().has(ModifierTypeInfos.STATIC) && MAPPED_TYPES.contains(method.getDefiningType());
    }


    private AsmMethod createAsmMethodForEmit(MethodInfo method) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(method.getDefiningType())
                .setFunction(method.getEmitSignature().getName())
                .setSignature(convertSignatureForEmit(method))
                .setOpcode(convertInvocation(method))
                .build();
    }

    /**
     * The return conversion has to follow the call so it acts on the value just produced, going
     * from the emitted return type (SObject or Object) to the declared one.
     */
    public void emit(Loc loc, Emitter emitter, MethodInfo method) {
        // Build the AsmMethod, and emit the descriptor.
        AsmMethod asmMethod = createAsmMethodForEmit(method);
        emitter.emit(loc, asmMethod);

        // Convert from the special SObject type in case we have a square SObject in Java where
        // Apex expects a round one.
        TypeConversion.emit(loc, emitter, method.getReturnType(), asmMethod.signature.getReturnType());
    }

}
