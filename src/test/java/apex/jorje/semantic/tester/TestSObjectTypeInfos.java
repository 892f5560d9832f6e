/*
 * Builds resolved SObject types for Account, Contact, a list custom setting and AggregateResult,
 * all in the empty namespace, and gathers them in ALL, which TestSymbolProvider searches by Apex
 * name, ignoring case. Each type gets its fields from a memoized initializer that receives the
 * type itself. That initializer adds an Id field of type ID, then one String field per extra name.
 * Every field is global and regular, and it names the type being built as its defining type.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A few SObject types with an Id field and some String fields, as a host org would describe them.
 */
public final class TestSObjectTypeInfos {
    public static final SObjectTypeInfo ACCOUNT = create("Account", SObjectMetadata.builder().build(),
            "Name", "BillingCity");
    public static final SObjectTypeInfo CONTACT = create("Contact", SObjectMetadata.builder().build(),
            "FirstName", "LastName");
    /**
     * Unlike Account and Contact, its metadata marks it as a list custom setting.
     */
    public static final SObjectTypeInfo LIST_CUSTOM_SETTING = create("List_Custom_Setting__c",
            SObjectMetadata.builder().setCustomSettingType(SObjectMetadata.CustomSettingType.LIST).build(),
            "Name");

    /**
     * Built by the generic type factory from the resolved ACCOUNT, so it must stay declared after
     * ACCOUNT; otherwise static initialization would hand the factory a null.
     */
    public static final TypeInfo ACCOUNT_LIST = GenericTypeInfoFactory.createList(ACCOUNT);

    /**
     * The result row of aggregate queries, which every org has.
     */
    private static final SObjectTypeInfo AGGREGATE_RESULT = create("AggregateResult",
            SObjectMetadata.builder().setEditable(false).build());

    /**
     * Every SObject above, for lookups by name.
     */
    static final List<SObjectTypeInfo> ALL = ImmutableList.of(ACCOUNT, CONTACT, LIST_CUSTOM_SETTING, AGGREGATE_RESULT);

    private TestSObjectTypeInfos() {
    }

    /**
     * The field table is given as an initializer that receives the finished type, which lets each
     * field name that type as its defining type.
     */
    private static SObjectTypeInfo create(String name, SObjectMetadata metadata, String... stringFields) {
        return SObjectTypeInfo.builder()
                .setApexName(name)
                .setNamespace(Namespaces.EMPTY)
                .setMetadata(metadata)
                .setFields(Initializers.memoize(type -> {
                    final FieldTable table = new StandardFieldTable();
                    // Every type gets Id before its named fields, so ACCOUNT ends with Id, Name
                    // and BillingCity, and AGGREGATE_RESULT ends with Id alone.
                    table.add(field(type, "Id", TypeInfos.ID)).throwIfError();
                    for (String fieldName : stringFields) {
                        table.add(field(type, fieldName, TypeInfos.STRING)).throwIfError();
                    }
                    // Resolved only after all adds, giving the table the type uses for field
                    // lookups.
                    return table.resolve();
                }))
                .buildResolved();
    }

    private static SObjectFieldInfo field(TypeInfo definingType, String name, TypeInfo type) {
        return SObjectFieldInfo.builder()
                .setName(name)
                .setModifiers(ModifierGroups.GLOBAL)
                .setDefiningType(definingType)
                .setType(type)
                .setCategory(SObjectFieldInfo.Category.REGULAR)
                .build();
    }
}
