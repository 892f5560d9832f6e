/*
 * Declares a fixed catalog of built-in type descriptors for runtime, System, Database, Schema,
 * page and primitive types. Each one is created once as an interface constant by chaining builder
 * setters and ending with buildResolved. Every entry sets its names, either as a slash-separated
 * bytecode name plus a dotted Apex name or from a Java class. Some also set a namespace, basic
 * type, unit type, modifiers, method table, type arguments or parents. Two shared parent-table
 * initializers at the top feed the entries that set parents, so they must stay declared above
 * them. ArrayException is the only entry built through StandardTypeInfoImpl rather than
 * InternalTypeInfo.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.FlowInterviewMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

/**
 * Fields here are implicitly public, static and final, and Java runs their initializers in textual
 * order when the interface is first initialized, so a constant may only refer by simple name to
 * constants declared above it.
 */
public interface InternalTypeInfos {
    /**
     * The lambda ignores the type it receives and always builds the table from
     * TypeInfos.EXCEPTION, so every entry given this initializer gets the same parent;
     * APEX_EXCEPTION is the one here that uses it.
     */
    Initializer<ParentTable, TypeInfo> PARENT_EXCEPTION = Initializers.memoize(type -> ParentTableFactory.create(TypeInfos.EXCEPTION));
    /**
     * Same shape with TypeInfos.OBJECT as the parent; SYSTEM_BUSINESS_HOURS, SYSTEM_ROUNDING_MODE
     * and APEX_OBJECT take it.
     */
    Initializer<ParentTable, TypeInfo> PARENT_OBJECT = Initializers.memoize(type -> ParentTableFactory.create(TypeInfos.OBJECT));

    /**
     * THROWABLE, CLASS and ENUM take their names from the Java class passed to setNameViaClass
     * instead of from written-out strings.
     */
    InternalTypeInfo THROWABLE = InternalTypeInfo.builder()
            .setNameViaClass(Throwable.class)
            .buildResolved();

    InternalTypeInfo CLASS = InternalTypeInfo.builder()
            .setNameViaClass(Class.class)
            .buildResolved();

    /**
     * Unlike THROWABLE and CLASS, which set only names, ENUM also carries the EnumMethods.METHODS
     * table and GLOBAL_VIRTUAL modifiers, and it sets no unit type.
     */
    InternalTypeInfo ENUM = InternalTypeInfo.builder()
            .setNameViaClass(Enum.class)
            .setMethods(EnumMethods.METHODS)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * TRIGGER keeps an unqualified Apex name and sets no namespace, in contrast to the System
     * entries further down.
     */
    InternalTypeInfo TRIGGER = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/spi/Trigger")
            .setApexName("Trigger")
            .buildResolved();

    /**
     * Type of the null literal: both names are the plain string "null", and it is the only entry
     * given BasicType.NULL.
     */
    InternalTypeInfo NULL = InternalTypeInfo.builder()
            .setBytecodeName("null")
            .setApexName("null")
            .setBasicType(BasicType.NULL)
            .buildResolved();

    TypeInfo PRIMITIVE_BOOLEAN = InternalTypeInfo.builder()
            .setApexBytecodeName("Z")
            .setTypeSignature("Z")
            .buildResolved();

    TypeInfo PRIMITIVE_INTEGER = InternalTypeInfo.builder()
            .setApexBytecodeName("I")
            .setTypeSignature("I")
            .buildResolved();

    TypeInfo PRIMITIVE_LONG = InternalTypeInfo.builder()
            .setApexBytecodeName("J")
            .setTypeSignature("J")
            .buildResolved();

    TypeInfo PRIMITIVE_DOUBLE = InternalTypeInfo.builder()
            .setApexBytecodeName("D")
            .setTypeSignature("D")
            .buildResolved();

    /**
     * SFDC_ADDITIONAL_TYPE and SFDC_MODIFIERS are likewise typed only as TypeInfo, set both names
     * explicitly and set no namespace, basic type or parents.
     */
    TypeInfo SFDC_ADDITIONAL_TYPE = InternalTypeInfo.builder()
            .setApexName("SFDCAdditionalTypeInfo")
            .setBytecodeName("com/salesforce/spi/SFDCAdditionalTypeInfo")
            .buildResolved();

    TypeInfo SFDC_MODIFIERS = InternalTypeInfo.builder()
            .setApexName("SFDCModifiers")
            .setBytecodeName("com/salesforce/spi/SFDCModifiers")
            .buildResolved();

    /**
     * Root of Apex exceptions: it combines BasicType.EXCEPTION, the System namespace,
     * GLOBAL_VIRTUAL modifiers and PARENT_EXCEPTION as its parent source.
     */
    InternalTypeInfo APEX_EXCEPTION = InternalTypeInfo.builder()
            .setBytecodeName("System/ApexBaseException")
            .setApexName("System.ApexBaseException")
            .setBasicType(BasicType.EXCEPTION)
            .setNamespace(Namespaces.SYSTEM)
            .setParents(PARENT_EXCEPTION)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * BusinessHours and RoundingMode set PARENT_OBJECT as their parents but, unlike APEX_OBJECT
     * below, no modifiers.
     */
    InternalTypeInfo SYSTEM_BUSINESS_HOURS = InternalTypeInfo.builder()
            .setBytecodeName("System/BusinessHours")
            .setApexName("System.BusinessHours")
            .setNamespace(Namespaces.SYSTEM)
            .setParents(PARENT_OBJECT)
            .buildResolved();

    InternalTypeInfo SYSTEM_ROUNDING_MODE = InternalTypeInfo.builder()
            .setBytecodeName("System/RoundingMode")
            .setApexName("System.RoundingMode")
            .setNamespace(Namespaces.SYSTEM)
            .setParents(PARENT_OBJECT)
            .buildResolved();

    /**
     * Base of Apex classes: the same OBJECT parent as the two entries above, plus GLOBAL_VIRTUAL
     * modifiers.
     */
    InternalTypeInfo APEX_OBJECT = InternalTypeInfo.builder()
            .setBytecodeName("System/ApexBaseClass")
            .setApexName("System.ApexBaseClass")
            .setNamespace(Namespaces.SYSTEM)
            .setParents(PARENT_OBJECT)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();

    InternalTypeInfo SYSTEM = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/System")
            .setApexName("System")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();

    /**
     * StatusCode is the only entry marked UnitType.ENUM; the ENUM constant near the top sets no
     * unit type at all.
     */
    InternalTypeInfo SYSTEM_STATUS_CODE = InternalTypeInfo.builder()
            .setBytecodeName("System/StatusCode")
            .setApexName("System.StatusCode")
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.ENUM)
            .buildResolved();

    InternalTypeInfo SYSTEM_TYPE = InternalTypeInfo.builder()
            .setBytecodeName("System/Type")
            .setApexName("System.Type")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    InternalTypeInfo SYSTEM_PATTERN = InternalTypeInfo.builder()
            .setBytecodeName("System/Pattern")
            .setApexName("System.Pattern")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    InternalTypeInfo SYSTEM_REST_RESPONSE = InternalTypeInfo.builder()
            .setBytecodeName("System/RestResponse")
            .setApexName("System.RestResponse")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    InternalTypeInfo SYSTEM_REST_REQUEST = InternalTypeInfo.builder()
            .setBytecodeName("System/RestRequest")
            .setApexName("System.RestRequest")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    InternalTypeInfo SYSTEM_MATCHER = InternalTypeInfo.builder()
            .setBytecodeName("System/Matcher")
            .setApexName("System.Matcher")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    /**
     * Schedulable, SchedulableContext, Iterable and Iterator are the entries marked
     * UnitType.INTERFACE; Database.Batchable further down sets no unit type.
     */
    InternalTypeInfo SYSTEM_SCHEDULABLE = InternalTypeInfo.builder()
            .setBytecodeName("System/Schedulable")
            .setApexName("System.Schedulable")
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.INTERFACE)
            .buildResolved();
    InternalTypeInfo SYSTEM_SCHEDULABLE_CONTEXT = InternalTypeInfo.builder()
            .setBytecodeName("System/SchedulableContext")
            .setApexName("System.SchedulableContext")
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.INTERFACE)
            .buildResolved();
    /**
     * Iterable and Iterator also take ArgumentTypeInfos.T as their type arguments, the only
     * entries here that set any.
     */
    InternalTypeInfo SYSTEM_ITERABLE = InternalTypeInfo.builder()
            .setBytecodeName("System/Iterable")
            .setApexName("System.Iterable")
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.INTERFACE)
            .setTypeArguments(ArgumentTypeInfos.T)
            .buildResolved();
    InternalTypeInfo SYSTEM_ITERATOR = InternalTypeInfo.builder()
            .setBytecodeName("System/Iterator")
            .setApexName("System.Iterator")
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.INTERFACE)
            .setTypeArguments(ArgumentTypeInfos.T)
            .buildResolved();
    /**
     * PageReference and Version are placed in the System namespace but keep unqualified Apex
     * names, and their bytecode names are package-qualified rather than starting with System/.
     */
    InternalTypeInfo SYSTEM_PAGE_REFERENCE = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/System/PageReference")
            .setApexName("PageReference")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    InternalTypeInfo SYSTEM_VERSION = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/System/Version")
            .setApexName("Version")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();
    /**
     * Package.Version has a dotted Apex name yet sets no namespace, unlike the System and Database
     * entries around it.
     */
    InternalTypeInfo PACKAGE_VERSION = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Package/Version")
            .setApexName("Package.Version")
            .buildResolved();

    /**
     * Database entries mix two bytecode name styles: DMLOptions, the two query locator iterators
     * and Batchable start directly with Database/, while the rest are package-qualified.
     */
    InternalTypeInfo DATABASE = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database")
            .setApexName("Database")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_DML_OPTIONS = InternalTypeInfo.builder()
            .setBytecodeName("Database/DMLOptions")
            .setApexName("Database.DMLOptions")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_DELETE_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database/DeleteResult")
            .setApexName("Database.DeleteResult")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_SAVE_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database/SaveResult")
            .setApexName("Database.SaveResult")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_UPSERT_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database/UpsertResult")
            .setApexName("Database.UpsertResult")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_UNDELETE_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database/UndeleteResult")
            .setApexName("Database.UndeleteResult")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_MERGE_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database/MergeResult")
            .setApexName("Database.MergeResult")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();
    InternalTypeInfo DATABASE_QUERY_LOCATOR = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Database/QueryLocator")
            .setApexName("Database.QueryLocator")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();

    InternalTypeInfo DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR = InternalTypeInfo.builder()
            .setBytecodeName("Database/QueryLocatorChunkIterator")
            .setApexName("Database.QueryLocatorChunkIterator")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();

    InternalTypeInfo DATABASE_QUERY_LOCATOR_ITERATOR = InternalTypeInfo.builder()
            .setBytecodeName("Database/QueryLocatorIterator")
            .setApexName("Database.QueryLocatorIterator")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();

    InternalTypeInfo DATABASE_BATCHABLE = InternalTypeInfo.builder()
            .setBytecodeName("Database/Batchable")
            .setApexName("Database.Batchable")
            .setNamespace(Namespaces.DATABASE)
            .buildResolved();

    /**
     * SObjectMethods pairs a long package-qualified bytecode name with a bare Apex name and sets
     * no namespace or basic type.
     */
    InternalTypeInfo SOBJECT_METHODS = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
            .setApexName("SObjectMethods")
            .buildResolved();

    /**
     * User and AggregateResult are the two entries given BasicType.SOBJECT; neither sets a
     * namespace.
     */
    InternalTypeInfo SOBJECT_USER = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/entity/User")
            .setApexName("User")
            .setBasicType(BasicType.SOBJECT)
            .buildResolved();

    InternalTypeInfo SOBJECT_AGGREGATE_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/entity/AggregateResult")
            .setApexName("AggregateResult")
            .setBasicType(BasicType.SOBJECT)
            .buildResolved();

    /**
     * The ApexPages entries use Namespaces.APEX_PAGES; for Expressions and Facets the last
     * bytecode segment is lowercase while the Apex name is capitalized, so the two names differ in
     * case.
     */
    InternalTypeInfo APEX_PAGES_COMPONENT = InternalTypeInfo.builder()
            .setBytecodeName("ApexPages/Component")
            .setApexName("ApexPages.Component")
            .setNamespace(Namespaces.APEX_PAGES)
            .buildResolved();

    InternalTypeInfo SYSTEM_PAGE = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/System/Page")
            .setApexName("System.Page")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();

    InternalTypeInfo SYSTEM_LABEL = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/System/Label")
            .setApexName("System.Label")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();

    InternalTypeInfo APEX_PAGES_EXPRESSIONS = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/ApexPages/expressions")
            .setApexName("ApexPages.Expressions")
            .setNamespace(Namespaces.APEX_PAGES)
            .buildResolved();

    InternalTypeInfo APEX_PAGES_FACETS = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/ApexPages/facets")
            .setApexName("ApexPages.Facets")
            .setNamespace(Namespaces.APEX_PAGES)
            .buildResolved();

    /**
     * The method table comes from FlowInterviewMethods.methods(), which runs once, when this
     * constant is initialized; no namespace is set.
     */
    InternalTypeInfo FLOW_INTERVIEW = InternalTypeInfo.builder()
            .setBytecodeName("Flow/Interview")
            .setApexName("Flow.Interview")
            .setMethods(FlowInterviewMethods.methods())
            .buildResolved();

    /**
     * The built-in and NoBuiltIn pairs differ in both names, for example
     * com/salesforce/api/Schema/DescribeSObjectResult as Schema.DescribeSObjectResult versus
     * Schema/DescribeSObjectResult as Schema.DescribeSObjectResultNoBuiltIn, so the two entries
     * never share a name.
     */
    InternalTypeInfo BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/DescribeSObjectResult")
            .setApexName("Schema.DescribeSObjectResult")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();

    InternalTypeInfo SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("Schema/DescribeSObjectResult")
            .setApexName("Schema.DescribeSObjectResultNoBuiltIn")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();

    InternalTypeInfo SCHEMA_SOBJECT_FIELD = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/SObjectField")
            .setApexName("Schema.SObjectField")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();
    InternalTypeInfo SCHEMA_FIELD_SET = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/FieldSet")
            .setApexName("Schema.FieldSet")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();
    @SfdcCalled
    InternalTypeInfo BUILT_IN_SCHEMA_DESCRIBE_FIELD_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/DescribeFieldResult")
            .setApexName("Schema.DescribeFieldResult")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();

    /**
     * NoBuiltIn counterpart of the field describe result above, following the same naming split as
     * the DescribeSObjectResult pair.
     */
    InternalTypeInfo SCHEMA_DESCRIBE_FIELD_RESULT = InternalTypeInfo.builder()
            .setBytecodeName("Schema/DescribeFieldResult")
            .setApexName("Schema.DescribeFieldResultNoBuiltIn")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();

    /**
     * SObjectType, SObjectTypeFields and SObjectTypeFieldSets all use package-qualified bytecode
     * names in the Schema namespace, with no unit type or parents.
     */
    InternalTypeInfo SCHEMA_SOBJECT_TYPE = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/SObjectType")
            .setApexName("Schema.SObjectType")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();

    InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELDS = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/SObjectTypeFields")
            .setApexName("Schema.SObjectTypeFields")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();
    InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELD_SETS = InternalTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/Schema/SObjectTypeFieldSets")
            .setApexName("Schema.SObjectTypeFieldSets")
            .setNamespace(Namespaces.SCHEMA)
            .buildResolved();

    /**
     * ArrayException is typed StandardTypeInfo and built with StandardTypeInfoImpl, carrying
     * ExceptionMethods.methods() and GLOBAL_VIRTUAL. Its parents come from a separate memoized
     * initializer with the same EXCEPTION parent as PARENT_EXCEPTION, not from that shared
     * instance, and it sets no namespace or basic type.
     */
    StandardTypeInfo ARRAY_EXCEPTION = StandardTypeInfoImpl.builder()
            .setBytecodeName("com/salesforce/api/exception/ArrayException")
            .setApexName("ArrayException")
            .setMethods(ExceptionMethods.methods())
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(Initializers.memoize((type) -> ParentTableFactory.create(TypeInfos.EXCEPTION)))
            .buildResolved();
}
