/*
 * Declares the method table for the flow interview type, which holds a single built-in instance
 * method, start, returning void and taking no arguments. The table is built from whatever type the
 * initializer receives.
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

public final class FlowInterviewMethods {

    private FlowInterviewMethods() { }

    /**
     * Each call wraps a new anonymous initializer in Initializers.memoize. The type passed to get
     * becomes the defining type of start.
     */
    public static Initializer<MethodTable, TypeInfo> methods() {
        return Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
            @Override
            public MethodTable get(TypeInfo type) {
                return MethodTableFactory.create(
                        getInstanceBuilder(type).setReturnType(TypeInfos.VOID).setName("start").build());
            }
        });
    }

     /**
      * Every entry gets BUILT_IN, the given defining type and GLOBAL_VIRTUAL.
      */
     private static StandardMethodInfoBuilder getInstanceBuilder(TypeInfo definingType) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(definingType)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL);
    }

}
