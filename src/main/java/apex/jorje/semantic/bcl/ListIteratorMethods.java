/*
 * Declares the method table for the system list-iterator wrapper type. It holds two instance
 * methods: next, whose return is the type argument T, and hasNext, which returns Boolean. Both are
 * marked GLOBAL and BUILT_IN.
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
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;

public final class ListIteratorMethods {

    /**
     * The lambda ignores its type argument, so the entries are always declared on
     * SYSTEM_LIST_ITERATOR. The return type of next is the placeholder T from ArgumentTypeInfos
     * rather than a concrete element type.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type ->
                    MethodTableFactory.create(
                            getInstanceBuilder().setReturnType(ArgumentTypeInfos.T).setName("next").build(),
                            getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("hasNext").build()
                    )
            );

    private ListIteratorMethods() {

    }

    /**
     * Returns a new builder on each call, with the defining type fixed to the list-iterator
     * wrapper and the modifier group set to GLOBAL.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(WrapperTypeInfos.SYSTEM_LIST_ITERATOR)
                .setModifiers(ModifierGroups.GLOBAL);
    }
}
