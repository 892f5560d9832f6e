/*
 * Describes the Apex Decimal type's built-in methods to the compiler in two forms: a method table
 * of signatures that semantic checks resolve calls against, and bytecode call descriptors that
 * code generation uses to emit calls into a helper class. The table in METHODS is assembled from
 * two private builder helpers that fix the defining type, the built-in marker and the modifiers,
 * so each entry sets only its name, return type and parameters. Each AsmMethod factory below
 * builds a static invocation on DECIMAL_CLASS_REF. In each signature the return type comes first
 * and the parameter types follow, so an instance operation such as add passes its receiver as an
 * explicit parameter.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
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

public final class DecimalMethods {

    /**
     * Slash-separated internal JVM class name used as the owner of every static call the
     * descriptors in this class emit, so changing it retargets all of them at once.
     */
    public static final String DECIMAL_CLASS_REF
            = "com/salesforce/api/interop/apex/bcl/DecimalMethods";

    /**
     * Overloads differ by parameter list: valueOf resolves on Double, Long or String, divide takes
     * one to three arguments, and round and setScale take an optional SYSTEM_ROUNDING_MODE. The
     * JavaSfdcOnlyAnnotation is set on add, subtract, multiply, negate, compareTo and the
     * one-argument divide, allowing them internally and in Apex files, and each of these six also
     * has a bytecode descriptor below. Every addError overload, taking a String or an Exception
     * with an optional Boolean, runs AddErrorValidator. The lambda ignores its TypeInfo argument,
     * so the table is the same for whatever type it is requested with.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS
            = Initializers.memoize(type -> MethodTableFactory.create(
            getStaticBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("valueOf")
                    .setNamedParameterTypes(TypeInfos.DOUBLE)
                    .build(),
            getStaticBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("valueOf")
                    .setNamedParameterTypes(TypeInfos.LONG)
                    .build(),
            getStaticBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("valueOf")
                    .setNamedParameterTypes(TypeInfos.STRING)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("abs")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("divide")
                    .setNamedParameterTypes(TypeInfos.DECIMAL)
                    .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                            .setAllowInternalSfdc()
                            .setAllowInApexFiles()
                            .build())
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("divide")
                    .setNamedParameterTypes(TypeInfos.DECIMAL, TypeInfos.INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("divide")
                    .setNamedParameterTypes(TypeInfos.DECIMAL, TypeInfos.INTEGER, TypeInfos.OBJECT)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DOUBLE)
                    .setName("doubleValue")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.STRING)
                    .setName("format")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.INTEGER)
                    .setName("intValue")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.LONG)
                    .setName("longValue")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("multiply")
                    .setNamedParameterTypes(TypeInfos.DECIMAL)
                    .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                            .setAllowInternalSfdc()
                            .setAllowInApexFiles()
                            .build())
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("negate")
                    .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                            .setAllowInternalSfdc()
                            .setAllowInApexFiles()
                            .build())
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("pow")
                    .setNamedParameterTypes(TypeInfos.INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.INTEGER)
                    .setName("precision")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.LONG)
                    .setName("round")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.LONG)
                    .setName("round")
                    .setNamedParameterTypes(InternalTypeInfos.SYSTEM_ROUNDING_MODE)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.INTEGER)
                    .setName("scale")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("setScale")
                    .setNamedParameterTypes(TypeInfos.INTEGER)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("setScale")
                    .setNamedParameterTypes(TypeInfos.INTEGER, InternalTypeInfos.SYSTEM_ROUNDING_MODE)
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("stripTrailingZeros")
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("subtract")
                    .setNamedParameterTypes(TypeInfos.DECIMAL)
                    .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                            .setAllowInternalSfdc()
                            .setAllowInApexFiles()
                            .build())
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.STRING)
                    .setName("toPlainString")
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
                    .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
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
                    .setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                    .setValidators(AddErrorValidator.get())
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("add")
                    .setNamedParameterTypes(TypeInfos.DECIMAL)
                    .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                            .setAllowInternalSfdc()
                            .setAllowInApexFiles()
                            .build())
                    .build(),
            getInstanceBuilder()
                    .setReturnType(TypeInfos.INTEGER)
                    .setName("compareTo")
                    .setNamedParameterTypes(TypeInfos.DECIMAL)
                    .setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation.builder()
                            .setAllowInternalSfdc()
                            .setAllowInApexFiles()
                            .build())
                    .build()
            ,
            getStaticBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("valueOfBytecode")
                    .setNamedParameterTypes(TypeInfos.STRING)
                    .build()
            ,
            getStaticBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("valueOfNullOk")
                    .setNamedParameterTypes(TypeInfos.DOUBLE)
                    .build(),
            getStaticBuilder()
                    .setReturnType(TypeInfos.DECIMAL)
                    .setName("valueOfNullOk")
                    .setNamedParameterTypes(TypeInfos.LONG)
                    .build()
    ));

    /**
     * Private so the class is never instantiated; it only exposes static members.
     */
    private DecimalMethods() {
    }

    /**
     * Starting point for the static entries such as valueOf, valueOfBytecode and valueOfNullOk:
     * marks the method built in, owned by Decimal and global static, so it is invoked on the type
     * rather than on a value.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DECIMAL)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Starting point for instance entries; it is identical to getStaticBuilder except that the
     * modifiers are GLOBAL without static, so the method is called on a Decimal value.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DECIMAL)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * The emitted call goes to valueOfNullOk with a Long parameter and a Decimal result; compare
     * valueOfDouble, which goes to plain valueOf, and valueOfNullOkDouble, which uses the Double
     * form of valueOfNullOk.
     */
    public static AsmMethod valueOfLong() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.LONG)
                .build();
    }

    /**
     * Converts a Double to a Decimal through the helper's valueOf; the signature (DECIMAL, DOUBLE)
     * means a Decimal result and one Double parameter.
     */
    public static AsmMethod valueOfDouble() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOf")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Same Double-to-Decimal shape as valueOfDouble but routed to valueOfNullOk, matching the
     * valueOfNullOk(Double) entry in METHODS.
     */
    public static AsmMethod valueOfNullOkDouble() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Emits a call to valueOfBytecode that takes a String and returns a Decimal, matching the
     * static valueOfBytecode table entry.
     */
    public static AsmMethod valueOfBytecode() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfBytecode")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.STRING)
                .build();
    }

    /**
     * Conversion out of Decimal: the Decimal being converted is the single parameter of the static
     * call, and the first signature type is the result, here Integer.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("intValue")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Same pattern as intValue, with a Long result.
     */
    public static AsmMethod longValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("longValue")
                .setSignature(TypeInfos.LONG, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Same pattern as intValue, with a Double result.
     */
    public static AsmMethod doubleValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("doubleValue")
                .setSignature(TypeInfos.DOUBLE, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Binary arithmetic as a static call, with two Decimal parameters and a Decimal result.
     * Subtract, multiply and divide below share this exact shape and differ only in the function
     * name.
     */
    public static AsmMethod add() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("add")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    public static AsmMethod subtract() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("subtract")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    public static AsmMethod multiply() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("multiply")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * The three-Decimal signature corresponds to the one-argument divide table entry, with its
     * receiver passed explicitly.
     */
    public static AsmMethod divide() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("divide")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Unary form: one Decimal parameter and a Decimal result.
     */
    public static AsmMethod negate() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("negate")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Takes two Decimals and returns an Integer rather than a Decimal, matching the return type of
     * compareTo in METHODS.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DECIMAL, TypeInfos.DECIMAL)
                .build();
    }

    /**
     * Targets valueOfNullOk with an Integer parameter, a third parameter type besides the Long and
     * Double used by valueOfLong and valueOfNullOkDouble.
     */
    public static AsmMethod valueOfNullOk() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DECIMAL_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.DECIMAL, TypeInfos.INTEGER)
                .build();

    }

}
