/*
 * Virtual call descriptors for facet and expression accessors on the bytecode class of a
 * caller-supplied type. Unlike the other classes here, this one has no private constructor, so it
 * can be instantiated.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class VfComponentMethods {
    /**
     * Returns an Object from a String; setFacet below takes an Object then a String, so the String
     * comes last.
     */
    public static AsmMethod getFacet(TypeInfo type) {
        return AsmMethod.builder().invokeVirtual().setDefiningTypeAsBytecodeName(type).setFunction("getFacet").setSignature(new TypeInfo[]{TypeInfos.OBJECT, TypeInfos.STRING}).build();
    }

    public static AsmMethod setFacet(TypeInfo type) {
        return AsmMethod.builder().invokeVirtual().setDefiningTypeAsBytecodeName(type).setFunction("setFacet").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING}).build();
    }

    /**
     * Same shape as the facet pair with String in place of Object: getExpression returns a String,
     * and setExpression takes two Strings.
     */
    public static AsmMethod getExpression(TypeInfo type) {
        return AsmMethod.builder().invokeVirtual().setDefiningTypeAsBytecodeName(type).setFunction("getExpression").setSignature(new TypeInfo[]{TypeInfos.STRING, TypeInfos.STRING}).build();
    }

    public static AsmMethod setExpression(TypeInfo type) {
        return AsmMethod.builder().invokeVirtual().setDefiningTypeAsBytecodeName(type).setFunction("setExpression").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.STRING, TypeInfos.STRING}).build();
    }
}
