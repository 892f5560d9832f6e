/*
 * Builds the field table for SObject types: one GLOBAL field named Id of type ID with category
 * REGULAR, defined on whichever type the Initializer receives, resolved before it is returned.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class SObjectFields {
    /**
     * Each call wraps a new anonymous Initializer with Initializers.memoize, so separate calls
     * return separate objects.
     */
    public static Initializer<FieldTable, TypeInfo> get() {
        return Initializers.memoize(
                new Initializer<FieldTable, TypeInfo>() {
                    public FieldTable get(TypeInfo type) {
                        final FieldTable table = new StandardFieldTable();
                        // add reports its outcome as a result, and throwIfError raises any error
                        // here, before resolve runs.
                        table
                                .add(
                                        SObjectFieldInfo.builder()
                                                .setName("Id")
                                                .setModifiers(ModifierGroups.GLOBAL)
                                                .setDefiningType(type)
                                                .setType(TypeInfos.ID)
                                                .setCategory(SObjectFieldInfo.Category.REGULAR)
                                                .build())
                                .throwIfError();
                        return table.resolve();
                    }
                });
    }
}
