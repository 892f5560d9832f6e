/*
 * Static call descriptors on the class named by TRIGGER_CLASS_REF for trigger context access.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class TriggerMethods {
    private static final String TRIGGER_CLASS_REF = "com/salesforce/api/TriggerContext";

    private TriggerMethods() {
    }

    public static AsmMethod getTriggerInstance() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(TRIGGER_CLASS_REF).setFunction("getTriggerInstance").setSignature(new TypeInfo[]{TypeInfos.OBJECT}).build();
    }

    /**
     * Builds a no-argument static call whose function name and return type come from the caller;
     * nothing here checks that the name exists on the target class.
     */
    public static AsmMethod variable(String functionName, TypeInfo returnType) {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(TRIGGER_CLASS_REF).setFunction(functionName).setSignature(new TypeInfo[]{returnType}).build();
    }
}
