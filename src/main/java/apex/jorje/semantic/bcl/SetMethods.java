/*
 * Describes the built-in Set type in two forms: a memoized method table of its instance methods,
 * which semantic analysis sees with the generic element type T, and a bytecode call descriptor for
 * add. Every table entry starts from getInstanceBuilder, so all entries share the same defining
 * type, modifiers and built-in flag. Where an entry sets an emit signature, its source-level
 * parameter types are erased to Object in the emitted call. As a result, the List and Set
 * overloads of one name reach the same runtime method.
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
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

public final class SetMethods {
    /**
     * Yields the Set method table. The lambda ignores its TypeInfo argument, so every caller gets
     * a table built from the same T placeholders.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS;

    private SetMethods() {
    }

    /**
     * Returns a new builder on each call, so each entry starts from only the shared settings:
     * built-in, defined on SET, and GLOBAL without the static modifier.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder().setGenerated(Generated.BUILT_IN).setDefiningType(TypeInfos.SET).setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * Builds a virtual call to add on the bytecode class of setType, taking Object and returning
     * boolean. This matches the emit signature of the add entry in METHODS, and the element type
     * is not part of the descriptor.
     */
    public static AsmMethod add(TypeInfo setType) {
        // Checked only when the JVM runs with assertions enabled, so callers must pass a set type
        // themselves.
        assert CollectionTypeInfoUtil.isSet(setType);

        return AsmMethod.builder().invokeVirtual().setDefiningTypeAsBytecodeMethodName(setType).setFunction("add").setSignature(new TypeInfo[]{TypeInfos.BOOLEAN, TypeInfos.OBJECT}).build();
    }

    static {
        METHODS = Initializers.memoize(unused -> {
            // These are Set<T>, List<T> and a list iterator of T, with T the generic placeholder.
            // The two collection types give the two overloads each of addAll, containsAll,
            // removeAll and retainAll.
            TypeInfo elementSet = GenericTypeInfoFactory.createSet(ArgumentTypeInfos.T);
            TypeInfo elementList = GenericTypeInfoFactory.createList(ArgumentTypeInfos.T);
            TypeInfo elementIterator = GenericTypeInfoFactory.createListIterator(ArgumentTypeInfos.T);
            // Eighteen entries. clone and iterator declare generic return types but emit Object
            // and the internal system iterator, and clone is also marked duck typed. clear,
            // isEmpty, size, hashCode and equals set no emit signature. equals takes Object rather
            // than T, so it accepts any value.
            return MethodTableFactory.create(getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("add").setNamedParameterTypes(new TypeInfo[]{ArgumentTypeInfos.T}).setEmitSignature("add", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("addAll").setNamedParameterTypes(new TypeInfo[]{elementList}).setEmitSignature("addAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("addAll").setNamedParameterTypes(new TypeInfo[]{elementSet}).setEmitSignature("addAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("clear").build(), getInstanceBuilder().setReturnType(elementSet).setName("clone").setEmitSignature("clone", TypeInfos.OBJECT).setDuckTyped().build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("contains").setNamedParameterTypes(new TypeInfo[]{ArgumentTypeInfos.T}).setEmitSignature("contains", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("containsAll").setNamedParameterTypes(new TypeInfo[]{elementList}).setEmitSignature("containsAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("containsAll").setNamedParameterTypes(new TypeInfo[]{elementSet}).setEmitSignature("containsAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("isEmpty").setNamedParameterTypes(new TypeInfo[0]).build(), getInstanceBuilder().setReturnType(elementIterator).setName("iterator").setEmitSignature("iterator", InternalTypeInfos.SYSTEM_ITERATOR).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("remove").setNamedParameterTypes(new TypeInfo[]{ArgumentTypeInfos.T}).setEmitSignature("remove", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("removeAll").setNamedParameterTypes(new TypeInfo[]{elementList}).setEmitSignature("removeAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("removeAll").setNamedParameterTypes(new TypeInfo[]{elementSet}).setEmitSignature("removeAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("retainAll").setNamedParameterTypes(new TypeInfo[]{elementList}).setEmitSignature("retainAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("retainAll").setNamedParameterTypes(new TypeInfo[]{elementSet}).setEmitSignature("retainAll", TypeInfos.BOOLEAN, TypeInfos.OBJECT).build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("size").build(), getInstanceBuilder().setReturnType(TypeInfos.INTEGER).setName("hashCode").build(), getInstanceBuilder().setReturnType(TypeInfos.BOOLEAN).setName("equals").setNamedParameterTypes(new TypeInfo[]{TypeInfos.OBJECT}).build());
        });
    }
}
