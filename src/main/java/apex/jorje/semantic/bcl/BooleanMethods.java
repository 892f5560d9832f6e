/*
 * Declares the built-in method table for the Boolean type and builds the AsmMethod calls used for
 * valueOf and booleanValue. The table holds one global static valueOf(Object) and four global
 * instance addError overloads. Every table entry is a StandardMethodInfo marked BUILT_IN and
 * defined on TypeInfos.BOOLEAN, created through one of two private helpers that differ only in the
 * static modifier. The two AsmMethod factories return a fresh descriptor on every call.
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

/**
 * <p>
 * This class sets up methods for the following boolean operations:
 *
 * <code>
 * <ul>
 * <li>Boolean valueOf(Object text)</li>
 * <li>void addError(String message), addError(String message, Boolean escape)</li>
 * <li>void addError(Exception e), addError(Exception e, Boolean escape)</li>
 * <li>boolean booleanValue()</li>
 * </ul>
 * </code>
 */
public final class BooleanMethods {
    /**
     * Owner class name in slash-separated JVM internal form; this file declares it but does not
     * read it.
     */
    public static final String BOOLEAN_CLASS_REF = "com/salesforce/api/interop/apex/bcl/BooleanMethods";

    /**
     * The lambda ignores its type argument. addError accepts a String or an Exception, optionally
     * followed by a Boolean, and all four overloads carry AddErrorValidator.get(), so each form is
     * checked by the same validator. booleanValue is not entered in this table.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type ->
                            MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.BOOLEAN)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.OBJECT)
                                            .build(),

                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .setValidators(AddErrorValidator.get())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
                                            .setValidators(AddErrorValidator.get())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(TypeInfos.EXCEPTION)
                                            .setValidators(AddErrorValidator.get())
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                                            .setValidators(AddErrorValidator.get())
                                            .build()
                            ));

    private BooleanMethods() {
    }

    /**
     * Shared base for the static entry; the caller adds the return type, name and parameters.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.BOOLEAN)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Base for the addError entries: the same as the static base but with GLOBAL modifiers.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.BOOLEAN)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * Static call on the Boolean type's bytecode name that takes a primitive boolean and returns
     * TypeInfos.BOOLEAN. The two-TypeInfo setSignature overload makes PRIMITIVE_BOOLEAN the single
     * parameter. invokeStatic runs first, so the defining-type setter could replace it only if the
     * type were a non-Java interface.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder().invokeStatic()
                .setDefiningTypeAsBytecodeName(TypeInfos.BOOLEAN)
                .setFunction("valueOf")
                .setSignature(
                        TypeInfos.BOOLEAN,
                        InternalTypeInfos.PRIMITIVE_BOOLEAN)
                .build();
    }

    /**
     * Virtual call with no arguments besides the receiver, returning a primitive boolean; the
     * one-argument setSignature call supplies only the return type.
     */
    public static AsmMethod booleanValue() {
        return AsmMethod.builder().invokeVirtual()
                .setDefiningTypeAsBytecodeName(TypeInfos.BOOLEAN)
                .setFunction("booleanValue")
                .setSignature(InternalTypeInfos.PRIMITIVE_BOOLEAN)
                .build();
    }
}
