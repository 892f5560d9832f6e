/*
 * Declares the built-in instance methods recognized on Apex Map values, and one bytecode
 * descriptor for emitted put calls. METHODS yields a MethodTable whose entries all start from
 * getInstanceBuilder and are written over ArgumentTypeInfos.K and ArgumentTypeInfos.V. Most
 * entries that mention K or V carry an emit signature in which those types become OBJECT, so the
 * checked form and the emitted form differ. The put factory returns the same shape that the
 * table's put and putBytecode entries emit: OBJECT returned from two OBJECT arguments.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.bcl.validators.MapPutAllValidator;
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
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class MapMethods {
    /**
     * Private; the class exposes only static members.
     */
    private MapMethods() {}

    /**
     * Built the same for any TypeInfo passed in. entrySet, getId and putBytecode carry a
     * JavaSfdcOnlyAnnotation: getId uses DEFAULT_ALLOW_TESTING, and the other two use one built
     * with setAllowInternalSfdc and setAllowInApexFiles. deepClone and getSObjectType carry
     * SObjectCollectionValidator. The putAll overload taking SOBJECT_LIST runs MapPutAllValidator
     * instead.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type -> {
                        // Map over K and V; it is the source-level return type of clone and
                        // deepClone, both emitted as returning OBJECT, and the parameter of the
                        // first putAll overload.
                        TypeInfo mapType =
                                GenericTypeInfoFactory.createMap(
                                        ArgumentTypeInfos.K, ArgumentTypeInfos.V);
                        // Set over K, returned by keySet, which is emitted as returning OBJECT.
                        TypeInfo keySet = GenericTypeInfoFactory.createSet(ArgumentTypeInfos.K);
                        // List over V, returned by values; its emit signature returns
                        // ReifiedTypeInfos.OBJECT_LIST rather than plain OBJECT.
                        TypeInfo valueList = GenericTypeInfoFactory.createList(ArgumentTypeInfos.V);
                        // get is checked as taking K and returning V, but it is emitted as
                        // get(OBJECT) returning OBJECT. putBytecode is checked under its own name,
                        // yet its emit signature names put, so it emits exactly as put does. The
                        // two putAll overloads take mapType and SOBJECT_LIST and share the emitted
                        // putAll(OBJECT) returning VOID. getSObjectType here sets no emit
                        // signature, unlike the list table's entry.
                        return MethodTableFactory.create(
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("clear")
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(mapType)
                                        .setName("clone")
                                        .setEmitSignature("clone", TypeInfos.OBJECT)
                                        .setDuckTyped()
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.BOOLEAN)
                                        .setName("containsKey")
                                        .setNamedParameterTypes(ArgumentTypeInfos.K)
                                        .setEmitSignature(
                                                "containsKey", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(mapType)
                                        .setName("deepClone")
                                        .setEmitSignature("deepClone", TypeInfos.OBJECT)
                                        .setDuckTyped()
                                        .setValidators(SObjectCollectionValidator.get())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.V)
                                        .setName("get")
                                        .setNamedParameterTypes(ArgumentTypeInfos.K)
                                        .setEmitSignature(
                                                "get", TypeInfos.OBJECT, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.OBJECT)
                                        .setName("entrySet")
                                        .setJavaSfdcOnlyAnnotation(
                                                JavaSfdcOnlyAnnotation.builder()
                                                        .setAllowInternalSfdc()
                                                        .setAllowInApexFiles()
                                                        .build())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.ID)
                                        .setName("getId")
                                        .setNamedParameterTypes(ArgumentTypeInfos.K)
                                        .setEmitSignature("getId", TypeInfos.OBJECT, TypeInfos.OBJECT)
                                        .setJavaSfdcOnlyAnnotation(
                                                JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(InternalTypeInfos.SCHEMA_SOBJECT_TYPE)
                                        .setName("getSObjectType")
                                        .setValidators(SObjectCollectionValidator.get())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.BOOLEAN)
                                        .setName("isEmpty")
                                        .setNamedParameterTypes()
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(keySet)
                                        .setName("keySet")
                                        .setEmitSignature("keySet", TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.V)
                                        .setName("put")
                                        .setNamedParameterTypes(
                                                ArgumentTypeInfos.K, ArgumentTypeInfos.V)
                                        .setEmitSignature(
                                                "put",
                                                TypeInfos.OBJECT,
                                                TypeInfos.OBJECT,
                                                TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.V)
                                        .setName("putBytecode")
                                        .setNamedParameterTypes(
                                                ArgumentTypeInfos.K, ArgumentTypeInfos.V)
                                        .setEmitSignature(
                                                "put",
                                                TypeInfos.OBJECT,
                                                TypeInfos.OBJECT,
                                                TypeInfos.OBJECT)
                                        .setJavaSfdcOnlyAnnotation(
                                                JavaSfdcOnlyAnnotation.builder()
                                                        .setAllowInternalSfdc()
                                                        .setAllowInApexFiles()
                                                        .build())
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("putAll")
                                        .setNamedParameterTypes(mapType)
                                        .setEmitSignature(
                                                "putAll", TypeInfos.VOID, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.VOID)
                                        .setName("putAll")
                                        .setNamedParameterTypes(ReifiedTypeInfos.SOBJECT_LIST)
                                        .setValidators(MapPutAllValidator.get())
                                        .setEmitSignature(
                                                "putAll", TypeInfos.VOID, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(ArgumentTypeInfos.V)
                                        .setName("remove")
                                        .setNamedParameterTypes(ArgumentTypeInfos.K)
                                        .setEmitSignature(
                                                "remove", TypeInfos.OBJECT, TypeInfos.OBJECT)
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(TypeInfos.INTEGER)
                                        .setName("size")
                                        .build(),
                                getInstanceBuilder()
                                        .setReturnType(valueList)
                                        .setName("values")
                                        .setEmitSignature(
                                                "values", ReifiedTypeInfos.OBJECT_LIST)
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
     * Shared start for every entry: BUILT_IN, defined on TypeInfos.MAP, with GLOBAL modifiers;
     * there is no static builder because every entry in this table is an instance method.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.MAP)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * Virtual put on the class named by mapType's bytecode method name, returning OBJECT and
     * taking two OBJECT arguments; the target class varies with mapType while the signature stays
     * fixed.
     */
    public static AsmMethod put(TypeInfo mapType) {
        // Return type first, then parameter types, matching the order of the table's emit
        // signatures.
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(mapType)
                .setFunction("put")
                .setSignature(TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT)
                .build();
    }
}
