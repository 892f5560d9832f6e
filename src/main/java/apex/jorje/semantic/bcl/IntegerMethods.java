/*
 * Describes the built-in methods of the Integer type for checking source, plus two bytecode calls
 * that convert between Integer and the internal primitive integer type. The table holds two static
 * valueOf overloads, an instance and a static format, and four addError overloads. Each is created
 * by one of two builders that differ only in modifier group.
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

public final class IntegerMethods {

    /**
     * Slash-separated internal class name. Nothing in this class refers to it.
     */
    public static final String INTEGER_CLASS_REF = "com/salesforce/api/interop/apex/bcl/IntegerMethods";

  /**
   * The lambda ignores its type argument, so every entry is declared on TypeInfos.INTEGER. Both
   * valueOf overloads, taking String or OBJECT, return Integer. The format name is shared by an
   * instance form with no arguments and a static form taking an Integer. The addError overloads
   * match those of Id and also use AddErrorValidator.
   */
  public static final Initializer<MethodTable, TypeInfo> METHODS =
          Initializers.memoize(type ->
                  MethodTableFactory.create(
                          getStaticBuilder().setReturnType(TypeInfos.INTEGER).setName("valueOf")
                                  .setNamedParameterTypes(TypeInfos.STRING).build(),
                          getStaticBuilder().setReturnType(TypeInfos.INTEGER).setName("valueOf")
                                  .setNamedParameterTypes(TypeInfos.OBJECT).build(),
                          getInstanceBuilder().setReturnType(TypeInfos.STRING).setName("format")
                                  .build(),
                          getStaticBuilder().setReturnType(TypeInfos.STRING).setName("format")
                                  .setNamedParameterTypes(TypeInfos.INTEGER).build(),
                          getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                  .setNamedParameterTypes(TypeInfos.STRING)
                                  .setValidators(AddErrorValidator.get()).build(),
                          getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                  .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
                                  .setValidators(AddErrorValidator.get()).build(),
                          getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                  .setNamedParameterTypes(TypeInfos.EXCEPTION)
                                  .setValidators(AddErrorValidator.get()).build(),
                          getInstanceBuilder().setReturnType(TypeInfos.VOID).setName("addError")
                                  .setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                                  .setValidators(AddErrorValidator.get()).build()));

    private IntegerMethods() {

    }

    /**
     * Builds the entries marked GLOBAL_STATIC, here the valueOf overloads and the static format.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Builds the entries marked with GLOBAL only, here the instance format and addError.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * This is a static call on Integer's bytecode name. It takes a primitive integer and returns
     * Integer, and is distinct from the table's valueOf overloads.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeName(TypeInfos.INTEGER)
                .setFunction("valueOf")
                .setSignature(TypeInfos.INTEGER, InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }

    /**
     * This is the inverse of valueOf above. It is a virtual call with no arguments that returns
     * the primitive integer.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(TypeInfos.INTEGER)
                .setFunction("intValue")
                .setSignature(InternalTypeInfos.PRIMITIVE_INTEGER)
                .build();
    }
}
