/*
 * Declares the built-in method table for the Blob type. It has two global static methods, valueOf
 * and toPdf, that take a String and return a Blob, plus global instance methods toString and size.
 * Each entry is a StandardMethodInfo marked BUILT_IN and defined on TypeInfos.BLOB. The two
 * private helpers differ only in whether the modifiers include static. The private constructor
 * means the class is never instantiated.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * This class sets up methods for the following Blob methods:
 * <p>
 * <code>
 * <ul>
 * <li>Blob valueOf(String text)</li>
 * <li>Blob toPdf(String text)</li>
 * <li>String toString()</li>
 * <li>Integer size()</li>
 * </ul>
 * </code>
 */
public final class BlobMethods {
    /**
     * Owner class name in slash-separated JVM internal form; this file declares it but does not
     * read it.
     */
    public static final String BLOB_CLASS_REF = "com/salesforce/api/interop/apex/bcl/BlobMethods";

    /**
     * The lambda ignores its type argument, so every type passed in gets the same four entries,
     * and Initializers.memoize wraps it. Entries built without setNamedParameterTypes, such as
     * toString and size, take no parameters.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(
                    type ->
                            MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.BLOB)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(TypeInfos.BLOB)
                                            .setName("toPdf")
                                            .setNamedParameterTypes(TypeInfos.STRING)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.STRING)
                                            .setName("toString")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(TypeInfos.INTEGER)
                                            .setName("size")
                                            .build()));

    private BlobMethods() {
    }

    /**
     * Shared base for the static entries; each caller adds the return type, name and parameters
     * before build, and each call returns a new builder.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.BLOB)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Same as the static base except that the modifiers are GLOBAL rather than GLOBAL_STATIC,
     * which makes the entries instance methods.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.BLOB)
                .setModifiers(ModifierGroups.GLOBAL);
    }
}
