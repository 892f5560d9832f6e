/*
 * Describes the built-in Time type: a memoized method table for semantic analysis, plus static
 * call descriptors for two operations on the class named by TIME_CLASS_REF. The table mixes one
 * static factory, made by getStaticBuilder, with instance methods from getInstanceBuilder. The two
 * builders differ only in their modifiers. Unlike the Set table, no entry here sets an emit
 * signature.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class TimeMethods {
    public static final String TIME_CLASS_REF = "com/salesforce/api/interop/apex/bcl/TimeMethods";
    /**
     * As with the Set table, the lambda ignores its argument, so each lookup yields a table of the
     * same fourteen entries.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS;

    private TimeMethods() {
    }

    /**
     * GLOBAL_STATIC marks newInstance as called on the type itself rather than on a Time value.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder().setGenerated(Generated.BUILT_IN).setDefiningType(TypeInfos.TIME).setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder().setGenerated(Generated.BUILT_IN).setDefiningType(TypeInfos.TIME).setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * A static call, so the Time value is passed explicitly as the first argument, followed by the
     * Integer to add, and a Time is returned.
     */
    public static AsmMethod addMilliseconds() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(TIME_CLASS_REF).setFunction("addMilliseconds").setSignature(new TypeInfo[]{TypeInfos.TIME, TypeInfos.TIME, TypeInfos.INTEGER}).build();
    }

    /**
     * Takes two Times and returns an Integer, matching the instance compareTo entry with its
     * receiver made the first argument.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(TIME_CLASS_REF).setFunction("compareTo").setSignature(new TypeInfo[]{TypeInfos.INTEGER, TypeInfos.TIME, TypeInfos.TIME}).build();
    }

    static {
        // newInstance takes four Integers. The four addError overloads accept a String or an
        // Exception, each optionally followed by a Boolean, and all share AddErrorValidator.get()
        // as their validator.
        METHODS = Initializers.memoize(unused -> MethodTableFactory.create(getStaticBuilder().setReturnType(TypeInfos.TIME).setName("newInstance").setNamedParameterTypes(new TypeInfo[]{TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER}).build(), getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addHours").setNamedParameterTypes(new TypeInfo[]{TypeInfos.INTEGER}).build(), getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addMilliseconds").setNamedParameterTypes(new TypeInfo[]{TypeInfos.INTEGER}).build(), getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addMinutes").setNamedParameterTypes(new TypeInfo[]{TypeInfos.INTEGER}).build(), getInstanceBuilder().setReturnType(TypeInfos.TIME).setName("addSeconds").setNamedParameterTypes(new TypeInfo[]{TypeInfos.INTEGER}).build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("hour").build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("millisecond").build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("minute").build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("second").build(), getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").setNamedParameterTypes(new TypeInfo[]{TypeInfos.STRING}).setValidators(AddErrorValidator.get()).build(), getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").setNamedParameterTypes(new TypeInfo[]{TypeInfos.STRING, TypeInfos.BOOLEAN}).setValidators(AddErrorValidator.get()).build(), getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").setNamedParameterTypes(new TypeInfo[]{TypeInfos.EXCEPTION}).setValidators(AddErrorValidator.get()).build(), getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError").setNamedParameterTypes(new TypeInfo[]{TypeInfos.EXCEPTION, TypeInfos.BOOLEAN}).setValidators(AddErrorValidator.get()).build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("compareTo").setNamedParameterTypes(new TypeInfo[]{TypeInfos.TIME}).build()));
    }
}
