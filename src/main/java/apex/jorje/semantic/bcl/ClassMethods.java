package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * This class sets up the static forName lookup on the internal class type.
 */
public final class ClassMethods {
    private ClassMethods() {
    }

    /**
     * The owner name comes from getBytecodeMethodName, not getBytecodeName. Calls forName(String)
     * and returns the internal class type.
     */
    public static AsmMethod forName() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeMethodName(InternalTypeInfos.CLASS)
                .setFunction("forName")
                .setSignature(InternalTypeInfos.CLASS, TypeInfos.STRING)
                .build();
    }
}
