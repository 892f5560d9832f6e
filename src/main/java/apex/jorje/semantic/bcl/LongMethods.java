/*
 * Declares the built-in methods recognized on Apex Long values and the bytecode descriptors for
 * several runtime calls. METHODS yields a MethodTable that mixes static entries from
 * getStaticBuilder with instance entries from getInstanceBuilder; the two builders differ only in
 * their modifier group. format and intValue each come in two forms: an instance one with no
 * arguments and a static one taking a LONG. The AsmMethod factories describe a static intValue
 * call on the class named by LONG_CLASS_REF, plus valueOf and longValue calls that convert between
 * a primitive long and TypeInfos.LONG.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class LongMethods {

    /**
     * Built the same for any TypeInfo passed in. The four addError overloads take STRING; STRING
     * and BOOLEAN; EXCEPTION; or EXCEPTION and BOOLEAN. Each of them runs AddErrorValidator. No
     * entry in this table sets an emit signature.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type ->
                            MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.LONG)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .setNamedParameterTypes(TypeInfos.LONG)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("intValue")
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("intValue")
                                            .setNamedParameterTypes(TypeInfos.LONG)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .setValidators(AddErrorValidator.get())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(
                                                    TypeInfos.STRING, TypeInfos.BOOLEAN)
                                            .setValidators(AddErrorValidator.get())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(TypeInfos.EXCEPTION)
                                            .setValidators(AddErrorValidator.get())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(
                                                    TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                                            .setValidators(AddErrorValidator.get())
                                            .build()));

    /**
     * Slash-separated internal class name used by intValue() as its static call target in place of
     * a TypeInfo; the named runtime class has to define a static intValue taking a LONG for the
     * emitted call to link.
     */
    public static final String LONG_CLASS_REF =
            "com/salesforce/api/interop/apex/bcl/LongMethods";

    /**
     * Private so the class is never instantiated.
     */
    private LongMethods() {}

    /**
     * Same as getInstanceBuilder but with GLOBAL_STATIC, for entries called on the Long type
     * rather than on a value, such as valueOf(STRING) and format(LONG).
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.LONG)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * GLOBAL instance entries invoked on a Long value, such as format() and the addError
     * overloads.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.LONG)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    // Java Runtime Methods
    public static AsmMethod intValue() {
        // Static call that returns INTEGER from one LONG argument, the same parameter list as the
        // static intValue table entry, dispatched to LONG_CLASS_REF rather than to
        // TypeInfos.LONG's own class.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(LONG_CLASS_REF)
                .setFunction("intValue")
                .setSignature(TypeInfos.INTEGER, TypeInfos.LONG)
                .build();
    }

    // Java Methods
    public static AsmMethod valueOf() {
        // Static valueOf on TypeInfos.LONG's bytecode class, taking
        // InternalTypeInfos.PRIMITIVE_LONG and returning TypeInfos.LONG, the reverse of longValue
        // below.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeName(TypeInfos.LONG)
                .setFunction("valueOf")
                .setSignature(TypeInfos.LONG, InternalTypeInfos.PRIMITIVE_LONG)
                .build();
    }

    public static AsmMethod longValue() {
        // Virtual no-argument call on a TypeInfos.LONG value that returns PRIMITIVE_LONG; with
        // valueOf it lets emitted code move between the two representations.
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(TypeInfos.LONG)
                .setFunction("longValue")
                .setSignature(InternalTypeInfos.PRIMITIVE_LONG)
                .build();
    }
}
