/*
 * Builds virtual-call descriptors for reading and writing properties, with the owner taken from
 * the field's defining type. Visualforce properties go through generic getValue and setValue
 * methods that take names as Strings. Flow interview properties instead use a method named after
 * each field. Each call returns a new AsmMethod.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Getter and setter methods referenced in generated code for Visualforce component properties
 * and flow interview properties.
 */
public final class ComponentMethods {
    /**
     * Prefix for per-field accessor names; for example, field "amount" gives the name
     * "__sfdc_dynamic_amount".
     */
    private static final String FLOW_PREFIX = "__sfdc_dynamic_";

    /**
     * Calls getValue(String, String) and returns Object. invokeVirtual comes after the
     * defining-type setter, so the final opcode is INVOKEVIRTUAL even if the setter had chosen
     * INVOKEINTERFACE.
     */
    public static AsmMethod vfPropGetter(FieldInfo field) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(field.getDefiningType())
                .setFunction("getValue")
                .setSignature(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING)
                .invokeVirtual()
                .build();
    }

    /**
     * Calls setValue(Object, String) and returns void.
     */
    public static AsmMethod vfPropSetter(FieldInfo field) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(field.getDefiningType())
                .setFunction("setValue")
                .setSignature(TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING)
                .invokeVirtual()
                .build();
    }

    /**
     * Getter and setter share one method name and differ only by signature: the getter takes no
     * arguments and returns Object, while the setter takes one Object and returns void.
     */
    public static AsmMethod flowInterviewPropGetter(FieldInfo field) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(field.getDefiningType())
                .setFunction(FLOW_PREFIX + field.getName())
                .setSignature(TypeInfos.OBJECT)
                .invokeVirtual()
                .build();
    }

    public static AsmMethod flowInterviewPropSetter(FieldInfo field) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(field.getDefiningType())
                .setFunction(FLOW_PREFIX + field.getName())
                .setSignature(TypeInfos.VOID, TypeInfos.OBJECT)
                .invokeVirtual()
                .build();
    }
}
