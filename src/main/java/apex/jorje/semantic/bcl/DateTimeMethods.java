/*
 * Declares the signatures the compiler knows for Datetime and names the static runtime helpers
 * that generated code calls for some Datetime expressions. METHODS collects entries from three
 * private factories into one table: instance entries get GLOBAL modifiers and static entries get
 * GLOBAL_STATIC. The four addError overloads return void and carry AddErrorValidator, so resolved
 * calls to them get that extra check. Every entry names Datetime as its defining type and is
 * marked BUILT_IN. The three AsmMethod factories are separate from the table: each describes an
 * invokeStatic call into DATE_TIME_CLASS_REF, and setSignature takes the return type first and
 * then the parameter types.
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
 * Built-in methods on Datetime, plus the static helper calls that Datetime arithmetic, comparison
 * and the Date to Datetime conversion compile to. Methods ending in Gmt work in GMT, the others in
 * the user's time zone.
 */
public final class DateTimeMethods {
    /**
     * Internal name of the runtime class whose static Datetime helpers take the Datetime value
     * first; it is the bytecode method name of the Datetime type.
     */
    public static final String DATE_TIME_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DatetimeMethods";

    /**
     * Memoized, so the table is built once on first use; every Datetime type shares it.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type -> MethodTableFactory.create(
                    instance(TypeInfos.BOOLEAN, "isSameDay", TypeInfos.DATE_TIME),
                    instance(TypeInfos.DATE, "date"),
                    instance(TypeInfos.DATE, "dateGmt"),
                    instance(TypeInfos.DATE_TIME, "addDays", TypeInfos.DOUBLE),
                    instance(TypeInfos.DATE_TIME, "addDays", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE_TIME, "addHours", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE_TIME, "addMinutes", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE_TIME, "addMonths", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE_TIME, "addSeconds", TypeInfos.INTEGER),
                    instance(TypeInfos.DATE_TIME, "addYears", TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "compareTo", TypeInfos.DATE_TIME),
                    instance(TypeInfos.INTEGER, "day"),
                    instance(TypeInfos.INTEGER, "dayGmt"),
                    instance(TypeInfos.INTEGER, "dayOfYear"),
                    instance(TypeInfos.INTEGER, "dayOfYearGmt"),
                    instance(TypeInfos.INTEGER, "hour"),
                    instance(TypeInfos.INTEGER, "hourGmt"),
                    instance(TypeInfos.INTEGER, "millisecond"),
                    instance(TypeInfos.INTEGER, "millisecondGmt"),
                    instance(TypeInfos.INTEGER, "minute"),
                    instance(TypeInfos.INTEGER, "minuteGmt"),
                    instance(TypeInfos.INTEGER, "month"),
                    instance(TypeInfos.INTEGER, "monthGmt"),
                    instance(TypeInfos.INTEGER, "second"),
                    instance(TypeInfos.INTEGER, "secondGmt"),
                    instance(TypeInfos.INTEGER, "year"),
                    instance(TypeInfos.INTEGER, "yearGmt"),
                    instance(TypeInfos.LONG, "getTime"),
                    instance(TypeInfos.STRING, "format"),
                    instance(TypeInfos.STRING, "format", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "format", TypeInfos.STRING, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "formatGmt", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "formatLong"),
                    instance(TypeInfos.TIME, "time"),
                    instance(TypeInfos.TIME, "timeGmt"),

                    statics(TypeInfos.DATE_TIME, "newInstance", TypeInfos.DATE),
                    statics(TypeInfos.DATE_TIME, "newInstance", TypeInfos.DATE, TypeInfos.TIME),
                    statics(TypeInfos.DATE_TIME, "newInstance",
                            TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER),
                    statics(TypeInfos.DATE_TIME, "newInstance",
                            TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER,
                            TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER),
                    statics(TypeInfos.DATE_TIME, "newInstance", TypeInfos.LONG),
                    statics(TypeInfos.DATE_TIME, "newInstanceGmt", TypeInfos.DATE, TypeInfos.TIME),
                    statics(TypeInfos.DATE_TIME, "newInstanceGmt",
                            TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER),
                    statics(TypeInfos.DATE_TIME, "newInstanceGmt",
                            TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER,
                            TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER),
                    statics(TypeInfos.DATE_TIME, "now"),
                    statics(TypeInfos.DATE_TIME, "parse", TypeInfos.STRING),
                    statics(TypeInfos.DATE_TIME, "valueOf", TypeInfos.OBJECT),
                    statics(TypeInfos.DATE_TIME, "valueOf", TypeInfos.STRING),
                    statics(TypeInfos.DATE_TIME, "valueOfGmt", TypeInfos.STRING),

                    addError(TypeInfos.STRING),
                    addError(TypeInfos.STRING, TypeInfos.BOOLEAN),
                    addError(TypeInfos.EXCEPTION),
                    addError(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)));

    /**
     * Private and empty, so the class is never instantiated and only its static members are used.
     */
    private DateTimeMethods() {
    }

    /**
     * Builds a table entry for a method called on a Datetime value. Overloads are told apart by
     * parameter types alone, so addDays appears twice, once with Double and once with Integer, and
     * format appears three times, with zero, one and two Strings. An empty parameterTypes array,
     * as for day() or hour(), declares a method with no arguments.
     */
    private static MethodInfo instance(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        // Only the modifier group separates this from statics. GLOBAL here, against GLOBAL_STATIC
        // there, decides whether the entry is called on a value or on the type, so changing it
        // moves an entry between the two kinds.
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DATE_TIME)
                .setModifiers(ModifierGroups.GLOBAL)
                .setReturnType(returnType)
                .setName(name)
                .setNamedParameterTypes(parameterTypes)
                .build();
    }

    /**
     * Builds a table entry called on the type itself, as in Datetime.now(). Same-name overloads
     * differ in the count or type of parameters: newInstance takes one Date, a Date and a Time,
     * three Integers, six Integers, or one Long, and newInstanceGmt has the Date and Time,
     * three-Integer and six-Integer forms.
     */
    private static MethodInfo statics(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DATE_TIME)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setReturnType(returnType)
                .setName(name)
                .setNamedParameterTypes(parameterTypes)
                .build();
    }

    /**
     * Builds one addError overload. The name and the void return are fixed and only the parameters
     * vary: a String or an Exception, each with or without a Boolean. The attached validator runs
     * on each resolved call to these entries, in addition to normal resolution.
     */
    private static MethodInfo addError(TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DATE_TIME)
                .setModifiers(ModifierGroups.GLOBAL)
                .setReturnType(TypeInfos.VOID)
                .setName("addError")
                .setNamedParameterTypes(parameterTypes)
                .setValidators(AddErrorValidator.get())
                .build();
    }

    /**
     * Static counterpart of addDays(Double): returns a Datetime and takes the Datetime value
     * first, then the Double number of days, so fractions of a day move the time too.
     */
    public static AsmMethod addDays() {
        // Each call runs the builder again, so nothing is cached here. Only the Double form of
        // addDays has a helper in this file; the Integer overload in the table has no matching
        // descriptor.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_TIME_CLASS_REF)
                .setFunction("addDays")
                .setSignature(TypeInfos.DATE_TIME, TypeInfos.DATE_TIME, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Static counterpart of compareTo(Datetime): returns an Integer and takes the two Datetimes.
     */
    public static AsmMethod compareTo() {
        // Both Datetimes travel as arguments because invokeStatic has no receiver. The value the
        // instance compareTo is called on becomes the first of the two Datetime parameters.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_TIME_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DATE_TIME, TypeInfos.DATE_TIME)
                .build();
    }

    /**
     * Static newInstance(Date): converts the Date on the stack to a Datetime.
     */
    public static AsmMethod newInstance() {
        // Takes a single Date and no Time. This matches the one-argument newInstance(Date) entry
        // of the table, not the Date-and-Time form or the Gmt forms.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATE_TIME_CLASS_REF)
                .setFunction("newInstance")
                .setSignature(TypeInfos.DATE_TIME, TypeInfos.DATE)
                .build();
    }
}
