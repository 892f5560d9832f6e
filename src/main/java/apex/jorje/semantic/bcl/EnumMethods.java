/*
 * Supplies the built-in methods name and ordinal as a method table owned by the base enum type. It
 * also provides bytecode call descriptors for ordinal, lookup by name and construction. Both table
 * entries come from one instance builder with GLOBAL_VIRTUAL modifiers.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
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

public final class EnumMethods {

    /**
     * The lambda ignores its TypeInfo argument, so the same two entries, defined on
     * InternalTypeInfos.ENUM, are produced whatever type requests them.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS
                = Initializers.memoize(type -> MethodTableFactory.create(
            getInstanceBuilder()
                    .setReturnType(TypeInfos.STRING)
                    .setName("name")
                    .build(),
                getInstanceBuilder()
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("ordinal")
                        .build()
    ));

    private EnumMethods() {
    }

    /**
     * Unlike the Decimal and Double builders, this one uses GLOBAL_VIRTUAL, and this class has no
     * static builder because both of its entries are instance methods.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(InternalTypeInfos.ENUM)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL);
    }

    /**
     * Emitted as invokevirtual on the base enum class, which declares ordinal as final.
     */
    public static AsmMethod ordinal() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.ENUM)
                .setFunction("ordinal")
                .setSignature(InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }

    /**
     * Static valueOf on the base enum class takes a Class and a name. It returns the base enum
     * type, so the result needs a cast to enumType.
     */
    public static AsmMethod valueOf(TypeInfo enumType) {
        // The signature lists the return type first, followed by the Class and String parameters.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.ENUM)
                .setFunction("valueOf")
                .setSignature(InternalTypeInfos.ENUM, InternalTypeInfos.CLASS, TypeInfos.STRING)
                .build();
    }

    /**
     * Constructor descriptor whose owner is the base enum type itself rather than a specific enum.
     */
    public static AsmMethod constructor() {
        return constructor(InternalTypeInfos.ENUM);
    }

    /**
     * Emits invokespecial of <init> on enumType, taking a String and a primitive int and returning
     * void; the owner is the only part that changes with the argument.
     */
    public static AsmMethod constructor(TypeInfo enumType) {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsBytecodeMethodName(enumType)
                .setFunction("<init>")
                .setSignature(TypeInfos.VOID, TypeInfos.STRING, InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }
}
