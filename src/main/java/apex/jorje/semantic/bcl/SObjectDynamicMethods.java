/*
 * Builds invokevirtual descriptors for a chain of schema describe calls, where a call's return
 * type is mostly the defining type of the next. getTypeDescribe goes from an SObject type to its
 * describe result. getFields and getFieldSets give the field and field-set containers, but they
 * are defined on BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT, not on the
 * SCHEMA_DESCRIBE_SOBJECT_RESULT that getTypeDescribe returns. getFieldType and getFieldSetType
 * look up one entry by String name, and getFieldDescribe describes a single field.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_DESCRIBE_FIELD_RESULT;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_DESCRIBE_SOBJECT_RESULT;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_FIELD_SET;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_FIELD;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELD_SETS;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;

/**
 * A home for Asm methods used for dynamic SObject describe calls.
 */
public final class SObjectDynamicMethods {
    public static AsmMethod getTypeDescribe() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_TYPE)
                .setFunction("getDescribe")
                .setSignature(SCHEMA_DESCRIBE_SOBJECT_RESULT)
                .build();
    }

    public static AsmMethod getFields() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT)
                .setFunction("getFields")
                .setSignature(SCHEMA_SOBJECT_TYPE_FIELDS)
                .build();
    }

    public static AsmMethod getFieldSets() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT)
                .setFunction("getFieldSets")
                .setSignature(SCHEMA_SOBJECT_TYPE_FIELD_SETS)
                .build();
    }

    /**
     * The STRING parameter is the lookup name; the result type SCHEMA_SOBJECT_FIELD is the type
     * getFieldDescribe is defined on.
     */
    public static AsmMethod getFieldType() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_TYPE_FIELDS)
                .setFunction("getFieldType")
                .setSignature(SCHEMA_SOBJECT_FIELD, STRING)
                .build();
    }

    /**
     * Same shape as getFieldType, on the field-set container, returning SCHEMA_FIELD_SET.
     */
    public static AsmMethod getFieldSetType() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_TYPE_FIELD_SETS)
                .setFunction("getFieldSetType")
                .setSignature(SCHEMA_FIELD_SET, STRING)
                .build();
    }

    /**
     * Shares the function name getDescribe with getTypeDescribe; only the defining type and return
     * type tell the two descriptors apart.
     */
    public static AsmMethod getFieldDescribe() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(SCHEMA_SOBJECT_FIELD)
                .setFunction("getDescribe")
                .setSignature(SCHEMA_DESCRIBE_FIELD_RESULT)
                .build();
    }
}
