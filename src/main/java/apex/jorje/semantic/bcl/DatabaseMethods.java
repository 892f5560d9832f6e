/*
 * Builds call descriptors for static helpers on one fixed owner class, covering query, DML, schema
 * token and type lookup. Every factory sets INVOKESTATIC and names the owner through
 * setDefiningTypeName, which does no interface check, so the opcode stays static. Most DML
 * factories come in pairs, one for a single SObject and one for an SObject list, and both members
 * of a pair share a function name from DmlOperation while differing by signature. Each call
 * returns a new AsmMethod.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class DatabaseMethods {
    /**
     * Owner in slash-separated JVM internal form, passed verbatim as the defining type.
     */
    private static final String DATABASE_CLASS_REF = "com/salesforce/api/Database";

    private DatabaseMethods() {
    }

    /**
     * Takes a query String and a Map and returns an Integer count.
     */
    public static AsmMethod countQueryMap() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("countQueryMap")
                .setSignature(TypeInfos.INTEGER, TypeInfos.STRING, TypeInfos.MAP)
                .build();
    }

    /**
     * Shares the name getQueryLocator with getQueryLocatorWithStringMap; this overload adds two
     * trailing Booleans after the String and the Map.
     */
    public static AsmMethod getQueryLocator() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("getQueryLocator")
                .setSignature(
                        InternalTypeInfos.DATABASE_QUERY_LOCATOR,
                        TypeInfos.STRING,
                        TypeInfos.MAP,
                        TypeInfos.BOOLEAN,
                        TypeInfos.BOOLEAN)
                .build();
    }

    /**
     * The same function name as above with only the String and Map parameters, so the JVM tells
     * the two apart by descriptor.
     */
    public static AsmMethod getQueryLocatorWithStringMap() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("getQueryLocator")
                .setSignature(InternalTypeInfos.DATABASE_QUERY_LOCATOR, TypeInfos.STRING, TypeInfos.MAP)
                .build();
    }

    /**
     * Returns an SObject list built from a query String and a Map.
     */
    public static AsmMethod queryMap() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("queryMap")
                .setSignature(ReifiedTypeInfos.SOBJECT_LIST, TypeInfos.STRING, TypeInfos.MAP)
                .build();
    }

    // Operates on non-list DmlType - use dmlList for List operations
    public static AsmMethod dml(DmlOperation dmlOperation) {
        // Only the INSERT, UPDATE, UNDELETE and DELETE operations are accepted, and only when
        // assertions are enabled; the operation supplies both the function name and the return
        // type.
        assert dmlOperation == DmlOperation.INSERT
                || dmlOperation == DmlOperation.UPDATE
                || dmlOperation == DmlOperation.UNDELETE
                || dmlOperation == DmlOperation.DELETE;

        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction(dmlOperation.getFunction())
                .setSignature(dmlOperation.getType(), TypeInfos.SOBJECT)
                .build();
    }

    // Operates on List DmlType - use dml for non-List operations
    public static AsmMethod dmlList(DmlOperation dmlOperation) {
        // Accepts the same four operations as dml, but takes an SObject list and uses the
        // operation's list return type.
        assert dmlOperation == DmlOperation.INSERT
                || dmlOperation == DmlOperation.UPDATE
                || dmlOperation == DmlOperation.UNDELETE
                || dmlOperation == DmlOperation.DELETE;

        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction(dmlOperation.getFunction())
                .setSignature(dmlOperation.getListType(), ReifiedTypeInfos.SOBJECT_LIST)
                .build();
    }

    /**
     * A separate helper that takes an SObject list and returns an ID list.
     */
    public static AsmMethod dmlUndeleteId() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("undeleteIdFromDml")
                .setSignature(ReifiedTypeInfos.ID_LIST, ReifiedTypeInfos.SOBJECT_LIST)
                .build();
    }

    /**
     * Takes a single SObject plus three Strings and returns UPSERT's single-record type.
     */
    public static AsmMethod dmlUpsert() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.UPSERT.getFunction())
                .setSignature(
                        DmlOperation.UPSERT.getType(),
                        TypeInfos.SOBJECT,
                        TypeInfos.STRING,
                        TypeInfos.STRING,
                        TypeInfos.STRING)
                .build();
    }

    /**
     * Same as dmlUpsert but with an SObject list first and UPSERT's list return type.
     */
    public static AsmMethod dmlUpsertList() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.UPSERT.getFunction())
                .setSignature(
                        DmlOperation.UPSERT.getListType(),
                        ReifiedTypeInfos.SOBJECT_LIST,
                        TypeInfos.STRING,
                        TypeInfos.STRING,
                        TypeInfos.STRING)
                .build();
    }

    /**
     * Takes two single SObjects and returns MERGE's single-record type.
     */
    public static AsmMethod dmlMerge() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.MERGE.getFunction())
                .setSignature(DmlOperation.MERGE.getType(), TypeInfos.SOBJECT, TypeInfos.SOBJECT)
                .build();
    }

    /**
     * The first argument stays a single SObject and only the second becomes a list, with MERGE's
     * list return type.
     */
    public static AsmMethod dmlMergeList() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction(DmlOperation.MERGE.getFunction())
                .setSignature(
                        DmlOperation.MERGE.getListType(), TypeInfos.SOBJECT, ReifiedTypeInfos.SOBJECT_LIST)
                .build();
    }

    /**
     * Looks up a type by its String name and returns it typed only as Object.
     */
    public static AsmMethod getSObjectType() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("getSObjectType")
                .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                .build();
    }

    /**
     * Takes three Strings and returns a schema SObject field token.
     */
    public static AsmMethod getApexFieldToken() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DATABASE_CLASS_REF)
                .setFunction("getApexFieldToken")
                .setSignature(
                        InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
                        TypeInfos.STRING,
                        TypeInfos.STRING,
                        TypeInfos.STRING)
                .build();
    }
}
