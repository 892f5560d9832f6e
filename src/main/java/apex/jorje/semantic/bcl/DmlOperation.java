/*
 * Enumerates DML operations and pairs each language-integrated one with the name of the function
 * that performs it and the result type it yields. From these the constructor derives an Apex
 * display name and a list-of-result type. LEAD_CONVERT is built with no arguments, so all four of
 * its fields are null.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.CaseFormat;

import java.util.EnumSet;

public enum DmlOperation {
    DELETE("deleteFromDML", InternalTypeInfos.DATABASE_DELETE_RESULT),
    INSERT("insertFromDML", InternalTypeInfos.DATABASE_SAVE_RESULT),
    MERGE("mergeFromDML", InternalTypeInfos.DATABASE_MERGE_RESULT),
    UNDELETE("undeleteFromDML", InternalTypeInfos.DATABASE_UNDELETE_RESULT),
    UPDATE("updateFromDML", InternalTypeInfos.DATABASE_SAVE_RESULT),
    UPSERT("upsertFromDML", InternalTypeInfos.DATABASE_UPSERT_RESULT),
    LEAD_CONVERT;

    public static final EnumSet<DmlOperation> ALL = EnumSet.allOf(DmlOperation.class);
    public static final EnumSet<DmlOperation> NONE = EnumSet.noneOf(DmlOperation.class);

    private final String function;
    private final TypeInfo type;
    private final TypeInfo listType;
    private final String apexName;

    DmlOperation() {
        this.apexName = null;
        this.function = null;
        this.type = null;
        this.listType = null;
    }

    DmlOperation(String function, TypeInfo type) {
        // The constant's name in upper underscore form becomes upper camel, so UPSERT yields
        // "Upsert".
        this.apexName = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
        this.function = function;
        this.type = type;
        this.listType = GenericTypeInfoFactory.createList(type);
    }

    /**
     * A non-null apexName is the marker, so only LEAD_CONVERT answers false.
     */
    public boolean isLanguageIntegrated() {
        return apexName != null;
    }

    public String getApexName() {
        return apexName;
    }

    /**
     * For INSERT and a type whose Apex name is Account, this returns "Insert: Account".
     */
    public String getName(TypeInfo type) {
        return apexName + ": " + type.getApexName();
    }

    public String getFunction() {
        return function;
    }

    public TypeInfo getType() {
        return type;
    }

    public TypeInfo getListType() {
        return listType;
    }
}
