/*
 * Declares the built-in method table for the Currency type. It has two global static methods,
 * newInstance(Decimal, String) returning Currency and parse(String) returning Decimal, plus global
 * instance methods format and formatAmount, which take no arguments and return String. Each entry
 * is a StandardMethodInfo marked BUILT_IN and defined on TypeInfos.CURRENCY, made by one of two
 * private helpers that differ only in the static modifier. The private constructor means the class
 * is never instantiated.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * This class sets up methods for the following Currency methods:
 *
 * <code>
 * <ul>
 * <li>Currency newInstance(Decimal value, String currencyIsoCode)</li>
 * <li>Decimal parse(String text)</li>
 * <li>String format()</li>
 * <li>String formatAmount()</li>
 * </ul>
 * </code>
 */
public final class CurrencyMethods {
    /**
     * Owner class name in slash-separated JVM internal form; this file declares it but does not
     * read it.
     */
    public static final String CURRENCY_CLASS_REF = "com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods";

    /**
     * The lambda ignores its type argument, so every type passed in receives the same four entries
     * through Initializers.memoize. Parameter order matters: newInstance expects the Decimal
     * before the String.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type ->
                            MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.CURRENCY)
                                            .setName("newInstance")
                                            .setNamedParameterTypes(TypeInfos.DECIMAL, TypeInfos.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.DECIMAL)
                                            .setName("parse")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("format")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("formatAmount")
                                            .build()));

    private CurrencyMethods() {
    }

    /**
     * Shared base for static entries; each caller adds the return type, name and parameters, and
     * every call returns a new builder.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.CURRENCY)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Same as the static base but with GLOBAL modifiers, which makes the entries instance methods.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.CURRENCY)
                .setModifiers(ModifierGroups.GLOBAL);
    }
}
