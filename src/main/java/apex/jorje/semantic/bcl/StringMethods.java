/*
 * Declares the signatures the compiler knows for String and names the static runtime helpers that
 * generated code calls. METHODS collects entries from three private factories into one table. The
 * lambda ignores its type argument, so the table depends only on this file. Instance entries carry
 * GLOBAL modifiers and static entries carry GLOBAL_STATIC. The four addError overloads return void
 * and carry AddErrorValidator. Every entry names String as its defining type and is marked
 * BUILT_IN. The four AsmMethod factories describe invokeStatic calls into STRING_CLASS_REF, and
 * setSignature takes the return type first, then the parameter types.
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
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Collections;

/**
 * Built-in methods on String, plus the static helper calls that string concatenation and the Id
 * to String conversion compile to.
 */
public final class StringMethods {
    /**
     * Internal name of the runtime class holding the static String helpers.
     */
    public static final String STRING_CLASS_REF = "com/salesforce/api/interop/apex/bcl/StringMethods";

    /**
     * Memoized, so the table is built once on first use; every String type shares it.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type -> MethodTableFactory.create(
                    // Tests on the content.
                    instance(TypeInfos.BOOLEAN, "contains", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "containsAny", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "containsIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "containsNone", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "containsOnly", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "containsWhitespace"),
                    instance(TypeInfos.BOOLEAN, "endsWith", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "endsWithIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "equals", TypeInfos.OBJECT),
                    instance(TypeInfos.BOOLEAN, "equalsIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "isAllLowerCase"),
                    instance(TypeInfos.BOOLEAN, "isAllUpperCase"),
                    instance(TypeInfos.BOOLEAN, "isAlpha"),
                    instance(TypeInfos.BOOLEAN, "isAlphaSpace"),
                    instance(TypeInfos.BOOLEAN, "isAlphanumeric"),
                    instance(TypeInfos.BOOLEAN, "isAlphanumericSpace"),
                    instance(TypeInfos.BOOLEAN, "isAsciiPrintable"),
                    instance(TypeInfos.BOOLEAN, "isNumeric"),
                    instance(TypeInfos.BOOLEAN, "isNumericSpace"),
                    instance(TypeInfos.BOOLEAN, "isWhitespace"),
                    instance(TypeInfos.BOOLEAN, "startsWith", TypeInfos.STRING),
                    instance(TypeInfos.BOOLEAN, "startsWithIgnoreCase", TypeInfos.STRING),

                    // Positions, counts and comparisons.
                    instance(TypeInfos.INTEGER, "charAt", TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "codePointAt", TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "codePointBefore", TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "codePointCount", TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "compareTo", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "countMatches", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "getLevenshteinDistance", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "getLevenshteinDistance", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "hashCode"),
                    instance(TypeInfos.INTEGER, "indexOf", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "indexOf", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "indexOfAny", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "indexOfAnyBut", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "indexOfChar", TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "indexOfChar", TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "indexOfDifference", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "indexOfIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "indexOfIgnoreCase", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "lastIndexOf", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "lastIndexOf", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "lastIndexOfChar", TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "lastIndexOfChar", TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "lastIndexOfIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.INTEGER, "lastIndexOfIgnoreCase", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(TypeInfos.INTEGER, "length"),
                    instance(TypeInfos.INTEGER, "offsetByCodePoints", TypeInfos.INTEGER, TypeInfos.INTEGER),

                    // Splitting into lists.
                    instance(ReifiedTypeInfos.INTEGER_LIST, "getChars"),
                    instance(ReifiedTypeInfos.STRING_LIST, "split", TypeInfos.STRING),
                    instance(ReifiedTypeInfos.STRING_LIST, "split", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(ReifiedTypeInfos.STRING_LIST, "splitByCharacterType"),
                    instance(ReifiedTypeInfos.STRING_LIST, "splitByCharacterTypeCamelCase"),

                    // New strings derived from this one.
                    instance(TypeInfos.STRING, "abbreviate", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "abbreviate", TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "capitalize"),
                    instance(TypeInfos.STRING, "center", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "center", TypeInfos.INTEGER, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "deleteWhitespace"),
                    instance(TypeInfos.STRING, "difference", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "escapeCsv"),
                    instance(TypeInfos.STRING, "escapeEcmaScript"),
                    instance(TypeInfos.STRING, "escapeHtml3"),
                    instance(TypeInfos.STRING, "escapeHtml4"),
                    instance(TypeInfos.STRING, "escapeJava"),
                    instance(TypeInfos.STRING, "escapeUnicode"),
                    instance(TypeInfos.STRING, "escapeXml"),
                    instance(TypeInfos.STRING, "left", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "leftPad", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "leftPad", TypeInfos.INTEGER, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "mid", TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "normalizeSpace"),
                    instance(TypeInfos.STRING, "overlay", TypeInfos.STRING, TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "remove", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "removeEnd", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "removeEndIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "removeStart", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "removeStartIgnoreCase", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "repeat", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "repeat", TypeInfos.STRING, TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "replace", TypeInfos.STRING, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "replaceAll", TypeInfos.STRING, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "replaceFirst", TypeInfos.STRING, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "reverse"),
                    instance(TypeInfos.STRING, "right", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "rightPad", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "rightPad", TypeInfos.INTEGER, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "stringValue"),
                    instance(TypeInfos.STRING, "stripHtmlTags"),
                    instance(TypeInfos.STRING, "substring", TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "substring", TypeInfos.INTEGER, TypeInfos.INTEGER),
                    instance(TypeInfos.STRING, "substringAfter", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "substringAfterLast", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "substringBefore", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "substringBeforeLast", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "substringBetween", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "substringBetween", TypeInfos.STRING, TypeInfos.STRING),
                    instance(TypeInfos.STRING, "swapCase"),
                    instance(TypeInfos.STRING, "toLowerCase"),
                    instance(TypeInfos.STRING, "toLowerCase", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "toUpperCase"),
                    instance(TypeInfos.STRING, "toUpperCase", TypeInfos.STRING),
                    instance(TypeInfos.STRING, "trim"),
                    instance(TypeInfos.STRING, "uncapitalize"),
                    instance(TypeInfos.STRING, "unescapeCsv"),
                    instance(TypeInfos.STRING, "unescapeEcmaScript"),
                    instance(TypeInfos.STRING, "unescapeHtml3"),
                    instance(TypeInfos.STRING, "unescapeHtml4"),
                    instance(TypeInfos.STRING, "unescapeJava"),
                    instance(TypeInfos.STRING, "unescapeUnicode"),
                    instance(TypeInfos.STRING, "unescapeXml"),

                    // Static tests and factories.
                    statics(TypeInfos.BOOLEAN, "isBlank", TypeInfos.STRING),
                    statics(TypeInfos.BOOLEAN, "isEmpty", TypeInfos.STRING),
                    statics(TypeInfos.BOOLEAN, "isNotBlank", TypeInfos.STRING),
                    statics(TypeInfos.BOOLEAN, "isNotEmpty", TypeInfos.STRING),
                    statics(TypeInfos.STRING, "append", TypeInfos.STRING, TypeInfos.STRING),
                    statics(TypeInfos.STRING, "escapeSingleQuotes", TypeInfos.STRING),
                    statics(TypeInfos.STRING, "format", TypeInfos.STRING, ReifiedTypeInfos.STRING_LIST),
                    statics(TypeInfos.STRING, "fromCharArray", ReifiedTypeInfos.INTEGER_LIST),
                    statics(TypeInfos.STRING, "getCommonPrefix", ReifiedTypeInfos.STRING_LIST),
                    statics(TypeInfos.STRING, "join", InternalTypeInfos.SYSTEM_ITERABLE, TypeInfos.STRING),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.DATE),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.DATE_TIME),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.DECIMAL),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.DOUBLE),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.INTEGER),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.LONG),
                    statics(TypeInfos.STRING, "valueOf", TypeInfos.OBJECT),
                    statics(TypeInfos.STRING, "valueOfGmt", TypeInfos.DATE_TIME),
                    statics(TypeInfos.STRING, "valueOfId", TypeInfos.ID),
                    statics(TypeInfos.STRING, "valueOfString", TypeInfos.STRING),

                    addError(TypeInfos.STRING),
                    addError(TypeInfos.STRING, TypeInfos.BOOLEAN),
                    addError(TypeInfos.EXCEPTION),
                    addError(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)));

    /**
     * Private and empty, so no instances exist and the class only holds the table and the helper
     * factories.
     */
    private StringMethods() {
    }

    /**
     * Builds an entry called on a String value. Parameter types alone set overloads apart, so
     * indexOf(String) and indexOf(String, Integer) are two entries. An empty parameterTypes array,
     * as for length() or trim(), declares a method with no arguments. The return type is whatever
     * the caller passes: most come from TypeInfos, while split, splitByCharacterType and getChars
     * return list types from ReifiedTypeInfos.
     */
    private static MethodInfo instance(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        // The GLOBAL modifier group, with no static flag, is the only setting that differs from
        // statics. Changing it would turn these entries from calls on a value into calls on the
        // type.
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.STRING)
                .setModifiers(ModifierGroups.GLOBAL)
                .setReturnType(returnType)
                .setName(name)
                .setNamedParameterTypes(parameterTypes)
                .build();
    }

    /**
     * Builds an entry called on the String type itself, as in String.isBlank(s) or
     * String.valueOf(42). valueOf has seven overloads that differ only in the parameter type:
     * Date, Datetime, Decimal, Double, Integer, Long and Object. valueOfGmt, valueOfId and
     * valueOfString are separate names, so they never compete with valueOf during overload choice.
     */
    private static MethodInfo statics(TypeInfo returnType, String name, TypeInfo... parameterTypes) {
        // GLOBAL_STATIC here, against GLOBAL in instance, is the whole difference between the two
        // factories.
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.STRING)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setReturnType(returnType)
                .setName(name)
                .setNamedParameterTypes(parameterTypes)
                .build();
    }

    /**
     * Builds one addError overload with a fixed name and a void return. Only the parameters vary:
     * a String or an Exception, each with or without a Boolean. The attached validator runs on
     * every resolved call to these entries, on top of normal resolution, and reports problems
     * through the scope's errors.
     */
    private static MethodInfo addError(TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.STRING)
                .setModifiers(ModifierGroups.GLOBAL)
                .setReturnType(TypeInfos.VOID)
                .setName("addError")
                .setNamedParameterTypes(parameterTypes)
                .setValidators(AddErrorValidator.get())
                .build();
    }

    /**
     * Joins the given number of strings on the stack into one: static, taking that many Strings
     * and returning a String.
     */
    public static AsmMethod append(int count) {
        // The signature is built from count copies of String. For example, append(3) declares
        // String(String, String, String), append(1) takes one String, and append(0) declares a
        // call with no arguments. A negative count makes Collections.nCopies throw
        // IllegalArgumentException before any descriptor is built. This descriptor is separate
        // from the two-String append entry in METHODS, and the two signatures match only when
        // count is 2.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(STRING_CLASS_REF)
                .setFunction("append")
                .setSignature(TypeInfos.STRING, Collections.<TypeInfo>nCopies(count, TypeInfos.STRING))
                .build();
    }

    /**
     * Joins the strings of the List on the stack, with no separator, into one String.
     */
    public static AsmMethod join() {
        // The parameter is a String List. The static join entry in METHODS instead takes a System
        // Iterable and a separator String, so this descriptor and that entry have different
        // signatures even though both use the name join.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(STRING_CLASS_REF)
                .setFunction("join")
                .setSignature(TypeInfos.STRING, ReifiedTypeInfos.STRING_LIST)
                .build();
    }

    /**
     * The string form of any value on the stack, as concatenation shows it.
     */
    public static AsmMethod valueOf() {
        // Takes Object, so any reference on the stack fits the signature without a cast. Among the
        // table's valueOf overloads, only the Object one has this same signature.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(STRING_CLASS_REF)
                .setFunction("valueOf")
                .setSignature(TypeInfos.STRING, TypeInfos.OBJECT)
                .build();
    }

    /**
     * Converts the Id on the stack to a String.
     */
    public static AsmMethod valueOfId() {
        // Takes an Id and returns a String. The separate name valueOfId keeps it apart from the
        // valueOf overloads, and the table declares the same signature as a static entry.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(STRING_CLASS_REF)
                .setFunction("valueOfId")
                .setSignature(TypeInfos.STRING, TypeInfos.ID)
                .build();
    }
}
