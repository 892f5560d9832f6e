/*
 * Builds the hasNext and next calls, each an invokeinterface on the given iterator type, for code
 * that walks an iterator.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class IteratorMethods {

    private IteratorMethods() {

    }

    public static AsmMethod hasNext(TypeInfo iteratorType) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(iteratorType)
                .setFunction("hasNext")
                .setSignature(TypeInfos.BOOLEAN)
                .invokeInterface()
                .build();
    }

    /**
     * The given element type is the signature's return, so the call yields that type instead of a
     * fixed one.
     */
    public static AsmMethod next(TypeInfo iteratorType, TypeInfo iteratorElementType) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(iteratorType)
                .setFunction("next")
                .setSignature(iteratorElementType)
                .invokeInterface()
                .build();
    }
}
