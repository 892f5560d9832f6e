/*
 * Describes the built-in methods of exception types in two forms. methods() gives an initializer
 * that, for a given exception type, builds a method table used when checking source, and
 * getMessage() describes a bytecode call. The table lists the message, line-number and stack-trace
 * accessors, the indexed DML accessors, the cause accessors and a no-argument constructor.
 * getInstanceBuilder supplies the settings shared by every table entry.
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
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class ExceptionMethods {

    /**
     * Each call creates a new anonymous initializer and a new memoize wrapper. The table's
     * defining type is whatever type get receives, so every exception type gets entries declared
     * on itself rather than on the base exception type.
     */
    public static Initializer<MethodTable, TypeInfo> methods() {
        return Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
            // Every entry is an instance method. All of the getDml entries except getNumDml take
            // one Integer argument. Their returns range over String, Integer, a string list, an
            // SObject field list and the internal system status-code type.
            @Override
            public MethodTable get(TypeInfo type) {
                // initCause takes, and getCause returns, the base exception type, so any
                // exception type can serve as a cause. The "<init>" entry is the
                // no-argument constructor, declared with a void return.
                return MethodTableFactory.create(
                        getInstanceBuilder(type).setReturnType(TypeInfos.STRING).setName("getMessage").build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.VOID).setName("setMessage")
                                .setNamedParameterTypes(TypeInfos.STRING).build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.INTEGER).setName("getLineNumber").build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.STRING).setName("getStackTraceString").build(),

                        getInstanceBuilder(type).setReturnType(TypeInfos.INTEGER).setName("getNumDml").build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.INTEGER).setName("getDmlIndex")
                                .setNamedParameterTypes(TypeInfos.INTEGER).build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.STRING).setName("getDmlId")
                                .setNamedParameterTypes(TypeInfos.INTEGER).build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.STRING).setName("getDmlStatusCode")
                                .setNamedParameterTypes(TypeInfos.INTEGER).build(),
                        getInstanceBuilder(type).setReturnType(ReifiedTypeInfos.STRING_LIST)
                                .setName("getDmlFieldNames").setNamedParameterTypes(TypeInfos.INTEGER).build(),
                        getInstanceBuilder(type).setReturnType(ReifiedTypeInfos.SOBJECT_FIELD_LIST)
                                .setName("getDmlFields").setNamedParameterTypes(TypeInfos.INTEGER).build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.STRING).setName("getDmlMessage")
                                .setNamedParameterTypes(TypeInfos.INTEGER).build(),
                        getInstanceBuilder(type).setReturnType(InternalTypeInfos.SYSTEM_STATUS_CODE)
                                .setName("getDmlType").setNamedParameterTypes(TypeInfos.INTEGER).build(),

                        getInstanceBuilder(type).setReturnType(TypeInfos.STRING).setName("getTypeName").build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.VOID).setName("initCause")
                                .setNamedParameterTypes(TypeInfos.EXCEPTION).build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.EXCEPTION).setName("getCause").build(),
                        getInstanceBuilder(type).setReturnType(TypeInfos.VOID).setName("<init>").build());


            }
        });
    }

    /**
     * Holds only static members, so instances are never created.
     */
    private ExceptionMethods() {
    }

    /**
     * Returns a new builder on each call, so setters applied to one entry never reach the next.
     * Each entry is marked BUILT_IN, bound to the given defining type and given the GLOBAL_VIRTUAL
     * modifier group.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder(TypeInfo definingType) {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(definingType)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL);
    }

    /**
     * Unlike the table entries, this call is always bound to the base exception type, whatever
     * subtype the receiver has. It is an invokevirtual with no arguments, and its signature lists
     * only the String return type.
     */
    public static AsmMethod getMessage() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(TypeInfos.EXCEPTION)
                .setFunction("getMessage")
                .setSignature(TypeInfos.STRING)
                .build();
    }
}
