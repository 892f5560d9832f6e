/*
 * Builds resolved system types whose Apex and bytecode names are copied from the compiler's
 * internal types, so a lookup by bytecode name returns a type with a body. Plain types come from
 * create, which gives them global modifiers and Object as parent. APEX_OBJECT, SYSTEM and DATABASE
 * add memoized method tables holding only the members tests call. ITERABLE and ITERATOR are
 * generic interfaces over T. FOUND_BY_NAME lists the types that TestSymbolProvider.find compares,
 * ignoring case, with a requested bytecode name, and TestVfTypeInfos uses APEX_PAGES_COMPONENT as
 * the parent of its components.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Resolved standard types for system types that the compiler only names (as internal types), with
 * the same Apex and bytecode names, as a host would supply them; the system classes carry just the
 * members the tests call.
 */
public final class TestStandardTypeInfos {
    /**
     * A global virtual type whose method table holds one built-in global constructor named <init>,
     * the JVM's constructor name. The factory is also given the super type from the type's own
     * parent table, which is Object here.
     */
    public static final TypeInfo APEX_OBJECT = StandardTypeInfoImpl.builder()
            .setApexName(InternalTypeInfos.APEX_OBJECT.getApexName())
            .setBytecodeName(InternalTypeInfos.APEX_OBJECT.getBytecodeName())
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(TypeInfos.OBJECT)
            .setMethods(Initializers.memoize(type -> MethodTableFactory.create(
                    type.parents().superType(),
                    StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setName("<init>")
                            .setConstructor()
                            .setGenerated(Generated.BUILT_IN)
                            .setModifiers(ModifierGroups.GLOBAL)
                            .build())))
            .buildResolved();

    /**
     * These three carry no members: only names, namespace, global modifiers and Object as parent.
     */
    public static final TypeInfo APEX_PAGES_COMPONENT = create(InternalTypeInfos.APEX_PAGES_COMPONENT);
    public static final TypeInfo SYSTEM_PAGE = create(InternalTypeInfos.SYSTEM_PAGE);
    public static final TypeInfo SYSTEM_LABEL = create(InternalTypeInfos.SYSTEM_LABEL);

    /**
     * Iterable and Iterator are generic interfaces with the single type argument T and an empty
     * parent table, unlike the class types here, which extend Object.
     */
    public static final TypeInfo ITERABLE = GenericTypeInfo.builder()
            .setApexName(InternalTypeInfos.SYSTEM_ITERABLE.getApexName())
            .setBytecodeName(InternalTypeInfos.SYSTEM_ITERABLE.getBytecodeName())
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.INTERFACE)
            .setModifiers(ModifierGroups.GLOBAL)
            .setTypeArguments(ArgumentTypeInfos.T)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    public static final TypeInfo ITERATOR = GenericTypeInfo.builder()
            .setApexName(InternalTypeInfos.SYSTEM_ITERATOR.getApexName())
            .setBytecodeName(InternalTypeInfos.SYSTEM_ITERATOR.getBytecodeName())
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.INTERFACE)
            .setModifiers(ModifierGroups.GLOBAL)
            .setTypeArguments(ArgumentTypeInfos.T)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * Private, so it is reached only through FOUND_BY_NAME, as are SYSTEM and DATABASE.
     */
    private static final TypeInfo PACKAGE_VERSION = create(InternalTypeInfos.PACKAGE_VERSION);

    /**
     * System, with debug(Object).
     */
    private static final TypeInfo SYSTEM = StandardTypeInfoImpl.builder()
            .setApexName(InternalTypeInfos.SYSTEM.getApexName())
            .setBytecodeName(InternalTypeInfos.SYSTEM.getBytecodeName())
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.GLOBAL)
            .setParents(TypeInfos.OBJECT)
            .setMethods(Initializers.memoize(type -> MethodTableFactory.create(
                    staticMethod(type, "debug", TypeInfos.VOID, TypeInfos.OBJECT))))
            .buildResolved();

    /**
     * Database, with insert and upsert of one record, all or none.
     */
    private static final TypeInfo DATABASE = StandardTypeInfoImpl.builder()
            .setApexName(InternalTypeInfos.DATABASE.getApexName())
            .setBytecodeName(InternalTypeInfos.DATABASE.getBytecodeName())
            .setNamespace(Namespaces.DATABASE)
            .setModifiers(ModifierGroups.GLOBAL)
            .setParents(TypeInfos.OBJECT)
            .setMethods(Initializers.memoize(type -> MethodTableFactory.create(
                    staticMethod(type, "insert", TypeInfos.OBJECT, TypeInfos.SOBJECT, TypeInfos.BOOLEAN),
                    staticMethod(type, "upsert", TypeInfos.OBJECT, TypeInfos.SOBJECT, TypeInfos.BOOLEAN))))
            .buildResolved();

    /**
     * The types above that a host supplies when the compiler looks them up by bytecode name. Page
     * and Label are not among them: the compiler makes those itself.
     */
    static final List<TypeInfo> FOUND_BY_NAME =
            ImmutableList.of(APEX_OBJECT, APEX_PAGES_COMPONENT, ITERABLE, ITERATOR, PACKAGE_VERSION, SYSTEM, DATABASE);

    private TestStandardTypeInfos() {
    }

    /**
     * Builds a global static built-in method whose parameter types are set in the order given. For
     * example, staticMethod(type, "insert", OBJECT, SOBJECT, BOOLEAN) yields insert(SObject,
     * Boolean), which returns Object.
     */
    private static MethodInfo staticMethod(TypeInfo definingType, String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName(name)
                .setReturnType(returnType)
                .setNamedParameterTypes(parameterTypes)
                .setGenerated(Generated.BUILT_IN)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .build();
    }

    /**
     * Only the naming comes from the internal type, its namespace included, so SYSTEM_PAGE and
     * SYSTEM_LABEL keep the internal type's namespace; the modifiers and the parent are fixed.
     */
    private static TypeInfo create(InternalTypeInfo internal) {
        return StandardTypeInfoImpl.builder()
                .setApexName(internal.getApexName())
                .setBytecodeName(internal.getBytecodeName())
                .setNamespace(internal.getNamespace())
                .setModifiers(ModifierGroups.GLOBAL)
                .setParents(TypeInfos.OBJECT)
                .buildResolved();
    }
}
