/*
 * Builds the descriptor for a static queryMap call that takes a String and a Map and returns
 * SOBJECT_LIST_LIST.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.SOBJECT_LIST_LIST;
import static apex.jorje.semantic.symbol.type.TypeInfos.MAP;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;

public final class SearchMethods {
    private SearchMethods() {
    }

    /**
     * Spelled out in full instead of built from PackageNames.BUILT_IN, so it does not follow
     * changes to that prefix; setDefiningTypeName takes this raw name.
     */
    private static final String SEARCH_CLASS_REF = "com/salesforce/api/Search";

    public static AsmMethod queryMap() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(SEARCH_CLASS_REF)
                .setFunction("queryMap")
                .setSignature(SOBJECT_LIST_LIST, STRING, MAP)
                .build();
    }
}
