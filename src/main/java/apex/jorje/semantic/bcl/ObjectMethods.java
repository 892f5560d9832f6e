/*
 * Models the methods every object type carries at the semantic level, and builds invokespecial
 * call descriptors for constructors, equals and hashCode. The MethodInfo constants all start from
 * getInstanceBuilder, so each one is BUILT_IN, defined on OBJECT and GLOBAL_VIRTUAL. METHODS
 * reuses the two memoized suppliers instead of building its own equals and hashCode. The AsmMethod
 * factories are independent of those constants, and each one's setSignature lists the return type
 * first, then the parameters.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.ast.modifier.ModifierGroups.GLOBAL_VIRTUAL;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_BOOLEAN;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PRIMITIVE_INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;
import static com.google.common.base.Suppliers.memoize;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Supplier;

public final class ObjectMethods {
    private ObjectMethods() {
    }

    /**
     * Guava's memoize builds the MethodInfo on the first get and returns that same instance
     * afterwards, thread-safely, so every table from METHODS shares one hashCode entry.
     */
    public static final Supplier<MethodInfo> HASH_CODE_METHOD =
            memoize(() -> getInstanceBuilder().setReturnType(INTEGER).setName("hashCode").build());

    /**
     * Memoized the same way; the single OBJECT parameter mirrors java.lang.Object#equals.
     */
    public static final Supplier<MethodInfo> EQUALS_METHOD =
            memoize(
                    () ->
                            getInstanceBuilder()
                                    .setReturnType(BOOLEAN)
                                    .setName("equals")
                                    .setNamedParameterTypes(OBJECT)
                                    .build());

    /**
     * The lambda ignores its type argument, so every table holds the same four entries: toString,
     * the shared hashCode and equals, and a constructor with a VOID return. toString and the
     * constructor are built anew each time the lambda runs.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.<MethodTable, TypeInfo>memoize(
                    type ->
                            MethodTableFactory.create(
                                    getInstanceBuilder()
                                            .setReturnType(STRING)
                                            .setName("toString")
                                            .build(),
                                    HASH_CODE_METHOD.get(),
                                    EQUALS_METHOD.get(),
                                    getInstanceBuilder().setReturnType(VOID).setConstructor().build()));

    /**
     * Return an AsmMethod for the constructor of the specified internal class with the specified
     * parameter types
     */
    public static AsmMethod constructor(TypeInfo type, TypeInfo... params) {
        // The JVM invokes constructors with invokespecial under the name <init> and a void return;
        // params become the descriptor's parameter types in the given order.
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsBytecodeMethodName(type)
                .setFunction("<init>")
                .setSignature(VOID, params)
                .build();
    }

    /** bridge method for equals on the given class */
    public static AsmMethod equalsBridge(TypeInfo classType, String function) {
        // The check ignores case and function is used as given, so the descriptor names whatever
        // casing the caller passed. Being a Java assert, it is skipped without -ea.
        assert "equals".equalsIgnoreCase(function);
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsBytecodeMethodName(classType)
                .setFunction(function)
                .setSignature(BOOLEAN, OBJECT)
                .build();
    }

    /**
     * this is the object class method: see {@link java.lang.Object#equals(Object)}
     */
    public static AsmMethod javaEquals() {
        // Targets java.lang.Object with the PRIMITIVE_BOOLEAN return that Object.equals has in
        // bytecode, where equalsBridge returns BOOLEAN on a chosen class.
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsBytecodeMethodName(OBJECT)
                .setFunction("equals")
                .setSignature(PRIMITIVE_BOOLEAN, OBJECT)
                .build();
    }

    /** bridge method for hashCode on the given class */
    public static AsmMethod hashCodeBridge(TypeInfo classType, String function) {
        // Same case-insensitive, assertion-only name check as equalsBridge; no parameters, INTEGER
        // return.
        assert "hashCode".equalsIgnoreCase(function);
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsBytecodeMethodName(classType)
                .setFunction(function)
                .setSignature(INTEGER)
                .build();
    }

    /**
     * this is the object class method: {@link java.lang.Object#hashCode()}
     */
    public static AsmMethod javaHashCode() {
        // Object's own hashCode with PRIMITIVE_INTEGER, versus INTEGER in hashCodeBridge.
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningTypeAsBytecodeMethodName(OBJECT)
                .setFunction("hashCode")
                .setSignature(PRIMITIVE_INTEGER)
                .build();
    }

    private static StandardMethodInfoBuilder getInstanceBuilder() {
        // Shared defaults; each caller adds the return type, name and parameters.
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(OBJECT)
                .setModifiers(GLOBAL_VIRTUAL);
    }
}
