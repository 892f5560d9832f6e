/*
 * Declares the built-in instance methods that the semantic layer recognizes on Apex List values,
 * and the bytecode call descriptors for list runtime calls. METHODS yields a MethodTable of
 * StandardMethodInfo entries. Each entry starts from getInstanceBuilder and then gets a name and a
 * source-level signature. Where the emitted call differs, it also gets a separate emit signature.
 * Some entries add validators, or a JavaSfdcOnlyAnnotation that governs where they may be called.
 * The static AsmMethod factories build invokeVirtual descriptors, several of which repeat the
 * emitted name and signature of a table entry.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.bcl.validators.SObjectCollectionValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Static-only holder: callers read METHODS or call the AsmMethod factories, and no instance state
 * exists.
 */
public final class ListMethods {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ListMethods() {}

    /**
     * Maps a list TypeInfo to its MethodTable through Initializers.memoize; the entries are
     * written over ArgumentTypeInfos.T, not over the type passed in, so the same table is built
     * for any argument. The four deepClone overloads take zero to three BOOLEAN arguments, and
     * each emits OBJECT followed by the same BOOLEANs. They and getSObjectType carry
     * SObjectCollectionValidator, which clone does not. getBytecode, getFirstSObjectBytecode and
     * setBytecode carry a JavaSfdcOnlyAnnotation built with setAllowInternalSfdc and
     * setAllowInApexFiles.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type -> {
                        // Set over ArgumentTypeInfos.T, the parameter of the second addAll
                        // overload, so a list can be given a set whose argument type matches its
                        // own.
                        TypeInfo elementSet = GenericTypeInfoFactory.createSet(ArgumentTypeInfos.T);
                        // List over ArgumentTypeInfos.T; it is the parameter of the first addAll
                        // overload and the source-level return type of clone and of every
                        // deepClone overload, whose emit signatures return OBJECT instead.
                        TypeInfo elementList =
                                GenericTypeInfoFactory.createList(ArgumentTypeInfos.T);
                        // ListIterator over ArgumentTypeInfos.T; iterator() is checked against
                        // this type but emitted as returning InternalTypeInfos.SYSTEM_ITERATOR.
                        TypeInfo elementIterator =
                                GenericTypeInfoFactory.createListIterator(ArgumentTypeInfos.T);
                        // In setEmitSignature the first argument is the emitted name, the second
                        // the emitted return type and the rest the emitted parameter types. For
                        // example, get is checked as taking INTEGER and returning
                        // ArgumentTypeInfos.T, but it is emitted as get returning OBJECT from an
                        // INTEGER. The two addAll overloads take elementList and elementSet, yet
                        // both emit addAll(OBJECT) returning VOID, so both source forms reach one
                        // emitted method. add(T) returns OBJECT, while add(INTEGER, T) returns
                        // VOID.
                        return MethodTableFactory.create(
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.OBJECT)
                                        .setName("add")
                                        .setNamedParameterTypes(ArgumentTypeInfos.T)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("add")
                                        .setNamedParameterTypes(
                                                TypeInfos.INTEGER, ArgumentTypeInfos.T)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addAll")
                                        .setNamedParameterTypes(elementList)
                                        .setEmitSignature(
                                                "addAll", TypeInfos.VOID, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("addAll")
                                        .setNamedParameterTypes(elementSet)
                                        .setEmitSignature(
                                                "addAll", TypeInfos.VOID, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.OBJECT)
                                        .setName("chunkIterator")
                                        .setNamedParameterTypes(TypeInfos.BOOLEAN)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("clear")
                                        .build(),
                                // In the real Apex world this return type is matched to an untyped
                                // return which
                                // allows users to cast the result to any Apex-list type including
                                // List<sObject>.
                                getInstanceBuilder()
                                        .setReturnType(elementList)
                                        .setName("clone")
                                        .setEmitSignature("clone", TypeInfos.OBJECT)
                                        .setDuckTyped()
                                        .build(),
                                // In the real Apex world this return type is matched to an untyped
                                // return which
                                // allows users to cast the result to any Apex-list type including
                                // List<sObject>.
                                getInstanceBuilder()
                                        .setReturnType(elementList)
                                        .setName("deepClone")
                                        .setEmitSignature("deepClone", TypeInfos.OBJECT)
                                        .setDuckTyped()
                                        .setValidators(SObjectCollectionValidator.get())
                                        .build(),
                                // In the real Apex world this return type is matched to an untyped
                                // return which
                                // allows users to cast the result to any Apex-list type including
                                // List<sObject>.
                                getInstanceBuilder()
                                        .setReturnType(elementList)
                                        .setName("deepClone")
                                        .setNamedParameterTypes(TypeInfos.BOOLEAN)
                                        .setEmitSignature(
                                                "deepClone", TypeInfos.OBJECT, TypeInfos.BOOLEAN)
                                        .setDuckTyped()
                                        .setValidators(SObjectCollectionValidator.get())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(elementList)
                                        .setName("deepClone")
                                        .setNamedParameterTypes(
                                                TypeInfos.BOOLEAN, TypeInfos.BOOLEAN)
                                        .setEmitSignature(
                                                "deepClone",
                                                TypeInfos.OBJECT,
                                                TypeInfos.BOOLEAN,
                                                TypeInfos.BOOLEAN)
                                        .setDuckTyped()
                                        .setValidators(SObjectCollectionValidator.get())
                                        .build(),
                                // In the real Apex world this return type is matched to an untyped
                                // return which
                                // allows users to cast the result to any Apex-list type including
                                // List<sObject>.
                                getInstanceBuilder()
                                        .setReturnType(elementList)
                                        .setName("deepClone")
                                        .setNamedParameterTypes(
                                                TypeInfos.BOOLEAN,
                                                TypeInfos.BOOLEAN,
                                                TypeInfos.BOOLEAN)
                                        .setEmitSignature(
                                                "deepClone",
                                                TypeInfos.OBJECT,
                                                TypeInfos.BOOLEAN,
                                                TypeInfos.BOOLEAN,
                                                TypeInfos.BOOLEAN)
                                        .setDuckTyped()
                                        .setValidators(SObjectCollectionValidator.get())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.T)
                                        .setName("get")
                                        .setNamedParameterTypes(TypeInfos.INTEGER)
                                        .setEmitSignature(
                                                "get", TypeInfos.OBJECT, TypeInfos.INTEGER)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.T)
                                        .setName("getBytecode")
                                        .setNamedParameterTypes(TypeInfos.INTEGER)
                                        .setJavaSfdcOnlyAnnotation(
                                                JavaSfdcOnlyAnnotation.builder()
                                                        .setAllowInternalSfdc()
                                                        .setAllowInApexFiles()
                                                        .build())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.SOBJECT)
                                        .setName("getFirstSObjectBytecode")
                                        .setNamedParameterTypes(TypeInfos.STRING)
                                        .setJavaSfdcOnlyAnnotation(
                                                JavaSfdcOnlyAnnotation.builder()
                                                        .setAllowInternalSfdc()
                                                        .setAllowInApexFiles()
                                                        .build())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                                        .setName("getSObjectType")
                                        .setValidators(SObjectCollectionValidator.get())
                                        .setEmitSignature("getSObjectType", TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.BOOLEAN)
                                        .setName("isEmpty")
                                        .setNamedParameterTypes()
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(elementIterator)
                                        .setName("iterator")
                                        .setEmitSignature(
                                                "iterator", InternalTypeInfos.SYSTEM_ITERATOR)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("readonly")
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.T)
                                        .setName("remove")
                                        .setNamedParameterTypes(TypeInfos.INTEGER)
                                        .setEmitSignature(
                                                "remove", TypeInfos.OBJECT, TypeInfos.INTEGER)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("set")
                                        .setNamedParameterTypes(
                                                TypeInfos.INTEGER, ArgumentTypeInfos.T)
                                        .setEmitSignature(
                                                "set",
                                                TypeInfos.VOID,
                                                TypeInfos.INTEGER,
                                                TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("setBytecode")
                                        .setNamedParameterTypes(
                                                TypeInfos.INTEGER, ArgumentTypeInfos.T)
                                        .setEmitSignature(
                                                "setBytecode",
                                                TypeInfos.VOID,
                                                TypeInfos.INTEGER,
                                                TypeInfos.OBJECT)
                                        .setJavaSfdcOnlyAnnotation(
                                                JavaSfdcOnlyAnnotation.builder()
                                                        .setAllowInternalSfdc()
                                                        .setAllowInApexFiles()
                                                        .build())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.INTEGER)
                                        .setName("size")
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("sort")
                                        .build(),
                                // Java functions
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.INTEGER)
                                        .setName("hashCode")
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.BOOLEAN)
                                        .setName("equals")
                                        .setNamedParameterTypes(TypeInfos.OBJECT)
                                        .build());
                    });

    /**
     * Common start for every table entry: BUILT_IN, defined on TypeInfos.LIST, with GLOBAL
     * modifiers. Each entry calls this anew and then sets its own return type, name and
     * parameters, so a change here reaches all entries at once.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.LIST)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * Descriptor for a virtual addNoReturn call on the class named by listType's bytecode method
     * name. It takes one OBJECT and returns VOID, unlike the table's one-argument add, which
     * returns OBJECT. A void call leaves no value on the JVM operand stack.
     */
    public static AsmMethod addNoReturn(TypeInfo listType) {
        // The first setSignature argument is the return type and the rest are parameter types, the
        // same order as in the table's emit signatures.
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(listType)
                .setFunction("addNoReturn")
                .setSignature(TypeInfos.VOID, TypeInfos.OBJECT)
                .build();
    }

    /**
     * Always targets TypeInfos.LIST rather than a caller-supplied list type; the descriptor
     * returns OBJECT for an INTEGER argument, while the table's getBytecode entry is checked as
     * returning ArgumentTypeInfos.T.
     */
    public static AsmMethod getBytecode() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(TypeInfos.LIST)
                .setFunction("getBytecode")
                .setSignature(TypeInfos.OBJECT, TypeInfos.INTEGER)
                .build();
    }

    /**
     * Same shape as the table's setBytecode emit signature: VOID return, then INTEGER and OBJECT
     * parameters, fixed to TypeInfos.LIST; edit the two together so they keep describing the same
     * call.
     */
    public static AsmMethod setBytecode() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(TypeInfos.LIST)
                .setFunction("setBytecode")
                .setSignature(TypeInfos.VOID, TypeInfos.INTEGER, TypeInfos.OBJECT)
                .build();
    }

    /**
     * Virtual readonly() call with no parameters and a VOID return, on listType's class; the
     * table's readonly entry has the same shape and no separate emit signature.
     */
    public static AsmMethod readonly(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(listType)
                .setFunction("readonly")
                .setSignature(TypeInfos.VOID)
                .build();
    }

    /**
     * Same emitted form as both addAll table entries, addAll(OBJECT) returning VOID, so one
     * descriptor serves whether the argument was checked as a list or a set; only the target class
     * varies with listType.
     */
    public static AsmMethod addAll(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(listType)
                .setFunction("addAll")
                .setSignature(TypeInfos.VOID, TypeInfos.OBJECT)
                .build();
    }

    /**
     * Fixed to TypeInfos.LIST; takes a STRING and returns SOBJECT, the same shape as the table's
     * getFirstSObjectBytecode entry.
     */
    public static AsmMethod getFirstSObjectBytecode() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(TypeInfos.LIST)
                .setFunction("getFirstSObjectBytecode")
                .setSignature(TypeInfos.SOBJECT, TypeInfos.STRING)
                .build();
    }

    /**
     * Unlike the fixed descriptors above, the caller supplies both the target class and the return
     * type, so one factory yields iterator() calls for any defining type; the call itself takes no
     * arguments.
     */
    public static AsmMethod iterator(TypeInfo definingType, TypeInfo returnType) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(definingType)
                .setFunction("iterator")
                .setSignature(returnType)
                .invokeVirtual()
                .build();
    }

    /**
     * Like iterator, but the call takes one BOOLEAN, matching the single BOOLEAN parameter of the
     * table's chunkIterator entry; the return type is the caller's, whereas the table checks the
     * result as OBJECT.
     */
    public static AsmMethod chunkIterator(TypeInfo definingType, TypeInfo returnType) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(definingType)
                .setFunction("chunkIterator")
                .setSignature(returnType, TypeInfos.BOOLEAN)
                .invokeVirtual()
                .build();
    }
}
