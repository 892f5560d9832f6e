package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.InternalTypeInfo;

/**
 * The runtime's own Java classes that a built-in method hands back to emitted code, named by their
 * JVM names since they are not on the compiler's class path.
 */
public interface JavaBindingTypeInfos {
    /**
     * Only a bytecode name is set. These types are only named in emitted code, not loaded from the
     * class path.
     */
    InternalTypeInfo RUNTIME_SOBJECT_ROW = InternalTypeInfo.builder()
            .setApexBytecodeName("common/apex/runtime/SObjectRow")
            .buildResolved();

    /**
     * Interface fields are implicitly public static final, so these are shared constants.
     */
    InternalTypeInfo RUNTIME_MAP = InternalTypeInfo.builder()
            .setApexBytecodeName("common/apex/runtime/impl/IMapValue")
            .buildResolved();
}
