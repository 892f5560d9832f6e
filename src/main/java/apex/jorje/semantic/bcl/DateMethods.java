/*
 * Three private builders produce the built-in Date method infos that METHODS hands to
 * MethodTableFactory on first use. They all set the same generated flag and defining type and
 * differ in their modifiers. addError also fixes the name, the void return and a validator. The
 * two public factories instead describe invokeStatic calls on DATE_CLASS_REF, where the Date value
 * becomes an ordinary argument.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Built-in methods on Date, plus the static helper calls that Date arithmetic and comparison
 * compile to.
 */
public final class DateMethods {
    /**
     * Internal name of the runtime class whose static Date helpers take the Date value first.
     */
    public static final String DATE_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DateMethods";

    /**
     * Memoized, so the table is built once on first use; every Date type shares it.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type -> MethodTableFactory.create(
                    instance(TypeInfos.BOOLEAN, "isSameDay", TypeInfos.DATE),
                    instance(TypeInfos.DATE, "addDays", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE, "addMonths", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE, "addYears", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE, "toStartOfMonth"),
                    instance(TypeInfos.DATE, "toStartOfWeek"),
                    instance(TypeInfos.INTEGER, "compareTo", TypeInfos.DATE),
                    instance(TypeInfos.INTEGER, "day"),
                    instance(TypeInfos.INTEGER, "dayOfYear"),
                    instance(TypeInfos.INTEGER, "daysBetween", TypeInfos.DATE),
                    instance(TypeInfos.INTEGER, "month"),
                    instance(TypeInfos.INTEGER, "monthsBetween", TypeInfos.DATE),
                    instance(TypeInfos.INTEGER, "year"),
                    instance(TypeInfos.STRING, "format"),

                    statics(TypeInfos.BOOLEAN, "isLeapYear", TypeInfos.INTEGER),
                    statics(TypeInfos.DATE, "newInstance", TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER),
                    statics(TypeInfos.DATE, "parse", TypeInfos.STRING),
                    statics(TypeInfos.DATE, "today"),
                    statics(TypeInfos.DATE, "today", TypeInfos.STRING),
                    statics(TypeInfos.DATE, "todayTz", TypeInfos.STRING),
                    statics(TypeInfos.DATE, "valueOf", TypeInfos.OBJECT),
                    statics(TypeInfos.DATE, "valueOf", TypeInfos.STRING),
                    statics(TypeInfos.DOUBLE, "getTimeZoneOffset", TypeInfos.STRING),
                    statics(TypeInfos.INTEGER, "daysInMonth", TypeInfos.INTEGER, TypeInfos.INTEGER),

                    addError(TypeInfos.STRING),
                    addError(TypeInfos.STRING, TypeInfos.BOOLEAN),
                    addError(TypeInfos.EXCEPTION),
                    addError(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)));

    /**
     * No instances are made: every member is static.
     */
    private DateMethods() {
    }

    /**
     * Parameter types keep the order given, so instance(TypeInfos.INTEGER, "daysBetween",
     * TypeInfos.DATE) describes a global Integer daysBetween(Date) called on a Date value.
     */
    private static MethodInfo instance(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DATE)
                .setModifiers(ModifierGroups.GLOBAL)
                .setReturnType(returnType)
                .setName(name)
                .setNamedParameterTypes(parameterTypes)
                .build();
    }

    /**
     * Same as instance but with GLOBAL_STATIC modifiers, so statics(TypeInfos.DATE, "newInstance",
     * INTEGER, INTEGER, INTEGER) describes a static Date newInstance(Integer, Integer, Integer).
     * Overloads such as the two today entries and the two valueOf entries differ only in their
     * parameter types.
     */
    private static MethodInfo statics(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DATE)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setReturnType(returnType)
                .setName(name)
                .setNamedParameterTypes(parameterTypes)
                .build();
    }

    /**
     * Every addError overload shares the name, the void return and the validator from
     * AddErrorValidator.get(). The table lists four of them, taking a String or an Exception, each
     * with or without a Boolean.
     */
    private static MethodInfo addError(TypeInfo... parameterTypes) {
        // Unlike instance and statics, this builder sets validators, so only the addError infos in
        // this table carry one.
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DATE)
                .setModifiers(ModifierGroups.GLOBAL)
                .setReturnType(TypeInfos.VOID)
                .setName("addError")
                .setNamedParameterTypes(parameterTypes)
                .setValidators(AddErrorValidator.get())
                .build();
    }

    /**
     * Static counterpart of addDays(Integer): returns a Date and takes the Date value first, then
     * the Integer number of days.
     */
    public static AsmMethod addDays() {
        // setSignature lists the return type first and the parameters after it, so (DATE, DATE,
        // INTEGER) reads as Date addDays(Date, Integer), under the same function name as the
        // instance method.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_CLASS_REF)
                .setFunction("addDays")
                .setSignature(TypeInfos.DATE, TypeInfos.DATE, TypeInfos.INTEGER)
                .build();
    }

    /**
     * Static counterpart of compareTo(Date): returns an Integer and takes the two Dates.
     */
    public static AsmMethod compareTo() {
        // With invokeStatic there is no receiver object, so both Dates are plain arguments, and
        // under the same return-first order the signature reads as Integer compareTo(Date, Date).
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DATE, TypeInfos.DATE)
                .build();
    }
}
