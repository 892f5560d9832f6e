/*
 * Describes the built-in methods of the Id type for checking source, plus two bytecode call
 * targets on a helper class named by ID_CLASS_REF. The table holds four addError overloads,
 * equals, getSobjectType, compareTo and the static valueOf and valueOfNullOk. Each overload is
 * created by one of two builders that differ only in the static or instance modifier group.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class IdMethods {

    /**
     * Slash-separated internal class name that both AsmMethod factories below use as their
     * defining type.
     */
    public static final String ID_CLASS_REF = "com/salesforce/api/interop/apex/bcl/IdMethods";

    /**
     * The lambda ignores its type argument, so every entry is declared on TypeInfos.ID. The four
     * addError overloads accept a String or an exception, each with or without a Boolean, and all
     * share AddErrorValidator.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type ->
                    MethodTableFactory.create(
                            getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                    .setNamedParameterTypes(TypeInfos.STRING)
                                    .setValidators(AddErrorValidator.get()).build(),
                            getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                    .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
                                    .setValidators(AddErrorValidator.get()).build(),
                            getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                    .setNamedParameterTypes(TypeInfos.EXCEPTION)
                                    .setValidators(AddErrorValidator.get()).build(),
                            getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                    .setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                                    .setValidators(AddErrorValidator.get()).build(),

                            getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("equals")
                                    .setNamedParameterTypes(TypeInfos.STRING).build(),

                            getInstanceBuilder().setReturnType(InternalTypeInfos.SCHEMA_SOBJECT_TYPE).setName("getSobjectType").build(),

                            getStaticBuilder().setReturnType(TypeInfos.ID).setName("valueOf")
                                    .setNamedParameterTypes(TypeInfos.STRING).build(),
                            getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("compareTo")
                                    .setNamedParameterTypes(TypeInfos.ID, TypeInfos.BOOLEAN).build(),
                            getStaticBuilder().setReturnType(TypeInfos.ID).setName("valueOfNullOk")
                                    .setNamedParameterTypes(TypeInfos.STRING).build()));

    private IdMethods() {

    }

    /**
     * Yields GLOBAL_STATIC entries, which here are valueOf and valueOfNullOk.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.ID)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Yields entries marked with GLOBAL alone, not the GLOBAL_VIRTUAL group used for exceptions.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.ID)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * This is a static call, so the receiver moves into the argument list. The signature's first
     * type is the return, giving Integer over (Id, Id, Boolean), while the table entry is the
     * instance form over (Id, Boolean).
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
                .setDefiningTypeName(IdMethods.ID_CLASS_REF)
                .setFunction("compareTo")
                .setSignature(TypeInfos.INTEGER, TypeInfos.ID, TypeInfos.ID, TypeInfos.BOOLEAN)
                .invokeStatic()
                .build();
    }

    /**
     * The table declares this method with a String parameter, but the call's parameter type is
     * OBJECT. Its return type is Id.
     */
    public static AsmMethod valueOfNullOk() {
        return AsmMethod.builder()
                .setDefiningTypeName(IdMethods.ID_CLASS_REF)
                .setFunction("valueOfNullOk")
                .setSignature(TypeInfos.ID, TypeInfos.OBJECT)
                .invokeStatic()
                .build();
    }
}
