/*
 * Call descriptors for the cause accessors of the internal Throwable type, emitted with
 * invokespecial rather than virtual dispatch.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

public final class ThrowableMethods {
    private ThrowableMethods() {
    }

    /**
     * The signature holds only a return type, so getCause takes no argument, while initCause takes
     * and returns a Throwable.
     */
    public static AsmMethod getCause() {
        return AsmMethod.builder().invokeSpecial().setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.THROWABLE).setFunction("getCause").setSignature(InternalTypeInfos.THROWABLE).build();
    }

    public static AsmMethod initCause() {
        return AsmMethod.builder().invokeSpecial().setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.THROWABLE).setFunction("initCause").setSignature(InternalTypeInfos.THROWABLE, InternalTypeInfos.THROWABLE).build();
    }
}
