/*
 * Factories for call descriptors of static runtime support functions, all but one defined on the
 * class named by SYSTEM_CLASS_REF. Each method builds a new AsmMethod on every call. In each
 * signature array the first entry is the return type and the rest are the parameter types, so
 * {VOID, INTEGER} is a void function of one integer. Several factories come in pairs whose types
 * line up, where a setup or push returns a value of the type its cleanup or pop takes.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class SystemMethods {
    /**
     * Written in the JVM's slash-separated internal form, and used only by compareObjects; every
     * other factory here targets SYSTEM_CLASS_REF.
     */
    public static final String FAST_SYSTEM_CLASS_REF = "com/salesforce/api/fast/System";
    public static final String SYSTEM_CLASS_REF = "com/salesforce/api/System";
    public static final String SYSTEM_CLASS_PACKAGE = "com/salesforce/api/System/";

    private SystemMethods() {
    }

    public static AsmMethod statementExecuted() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("statementExecuted").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.INTEGER}).build();
    }

    /**
     * The signature array holds only VOID, so this call takes no arguments and returns nothing.
     */
    public static AsmMethod setupTestLimits() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("setupTestLimits").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    public static AsmMethod ensureTestContext() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("ensureTestContext").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.BOOLEAN}).build();
    }

    /**
     * Void, with arguments in the order String then Integer.
     */
    public static AsmMethod additionalCodeLocationCovered() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("additionalCodeLocationCovered").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.STRING, TypeInfos.INTEGER}).build();
    }

    public static AsmMethod throwDivideByZeroException() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("throwDivideByZeroException").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    /**
     * Returns an Integer from two Strings. compareObjects below has the same shape for Objects but
     * lives on FAST_SYSTEM_CLASS_REF.
     */
    public static AsmMethod compareStrings() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("compareStrings").setSignature(new TypeInfo[]{TypeInfos.INTEGER, TypeInfos.STRING, TypeInfos.STRING}).build();
    }

    public static AsmMethod compareObjects() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(FAST_SYSTEM_CLASS_REF).setFunction("compareObjects").setSignature(new TypeInfo[]{TypeInfos.INTEGER, TypeInfos.OBJECT, TypeInfos.OBJECT}).build();
    }

    public static AsmMethod isCatchableException() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("isCatchableException").setSignature(new TypeInfo[]{TypeInfos.BOOLEAN, TypeInfos.OBJECT}).build();
    }

    /**
     * Emits a call to the runtime function clone. A static factory named clone() could not be
     * declared here, since a static method may not hide Object's instance clone().
     */
    public static AsmMethod cloneObject() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("clone").setSignature(new TypeInfo[]{TypeInfos.OBJECT, TypeInfos.OBJECT}).build();
    }

    public static AsmMethod checkFinal() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("checkFinal").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.OBJECT}).build();
    }

    /**
     * Returns a Boolean from an Object and a String, in that order; stringInstanceOfId below takes
     * only the Object.
     */
    public static AsmMethod instanceOf() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("instanceOf").setSignature(new TypeInfo[]{TypeInfos.BOOLEAN, TypeInfos.OBJECT, TypeInfos.STRING}).build();
    }

    public static AsmMethod stringInstanceOfId() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("stringInstanceOfId").setSignature(new TypeInfo[]{TypeInfos.BOOLEAN, TypeInfos.OBJECT}).build();
    }

    public static AsmMethod throwListIndexNull() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("throwListIndexNull").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    /**
     * Same parameter shape as instanceOf, an Object then a String, but with an Object result.
     */
    public static AsmMethod convert() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("convert").setSignature(new TypeInfo[]{TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.STRING}).build();
    }

    /**
     * The only factory whose result type is InternalTypeInfos.SYSTEM_TYPE; it takes one String.
     */
    public static AsmMethod getTypeToken() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("getTypeToken").setSignature(new TypeInfo[]{InternalTypeInfos.SYSTEM_TYPE, TypeInfos.STRING}).build();
    }

    public static AsmMethod setProfilingInfo() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("setProfilingInfo").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.STRING, TypeInfos.STRING}).build();
    }

    /**
     * Returns a Boolean, the same type popSystemModeInherit takes as its only argument.
     */
    public static AsmMethod pushSystemModeInherit() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("pushSystemModeInherit").setSignature(new TypeInfo[]{TypeInfos.BOOLEAN, TypeInfos.STRING}).build();
    }

    public static AsmMethod popSystemModeInherit() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("popSystemModeInherit").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.BOOLEAN}).build();
    }

    /**
     * Returns an Object from an SObject, and runAsUserCleanup takes one Object, matching this
     * result type.
     */
    public static AsmMethod runAsUserSetup() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("runAsUserSetup").setSignature(new TypeInfo[]{TypeInfos.OBJECT, TypeInfos.SOBJECT}).build();
    }

    public static AsmMethod runAsUserCleanup() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("runAsUserCleanup").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.OBJECT}).build();
    }

    /**
     * Object in and Object out; runAsVersionCleanup takes an Object, matching this result type.
     */
    public static AsmMethod runAsVersionSetup() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("runAsVersionSetup").setSignature(new TypeInfo[]{TypeInfos.OBJECT, TypeInfos.OBJECT}).build();
    }

    public static AsmMethod runAsVersionCleanup() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("runAsVersionCleanup").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.OBJECT}).build();
    }

    public static AsmMethod requestVersionBytecode() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("requestVersionBytecode").setSignature(new TypeInfo[]{TypeInfos.OBJECT}).build();
    }

    /**
     * Returns an Object from two Strings.
     */
    public static AsmMethod getApexVersion() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("getApexVersion").setSignature(new TypeInfo[]{TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING}).build();
    }

    /**
     * Both frame functions take and return nothing, so unlike the system-mode pair, no value links
     * this push to its pop.
     */
    public static AsmMethod pushTransparentFrame() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("pushTransparentFrame").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    public static AsmMethod popTransparentFrame() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("popTransparentFrame").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    public static AsmMethod throwCauseAlreadySet() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("throwCauseAlreadySet").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    /**
     * Void, with arguments in the order Object then String.
     */
    public static AsmMethod validateVariableTypeForSelectLoop() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("validateVariableTypeForSelectLoop").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING}).build();
    }

    public static AsmMethod removeKeepAliveCursor() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("removeKeepAliveCursor").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.OBJECT}).build();
    }

    /**
     * Returns a Boolean from two Objects, emitted under the runtime name equals.
     */
    public static AsmMethod equalsMethod() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("equals").setSignature(new TypeInfo[]{TypeInfos.BOOLEAN, TypeInfos.OBJECT, TypeInfos.OBJECT}).build();
    }

    /**
     * Emits a call to hashCode under a different factory name, because a static hashCode() here
     * would clash with Object's instance hashCode().
     */
    public static AsmMethod hashCodeMethod() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("hashCode").setSignature(new TypeInfo[]{TypeInfos.INTEGER, TypeInfos.OBJECT}).build();
    }

    public static AsmMethod throwNPE() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("throwNPE").setSignature(new TypeInfo[]{TypeInfos.VOID}).build();
    }

    /**
     * Returns a String from two Strings.
     */
    public static AsmMethod getExternalLabel() {
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("getExternalLabel").setSignature(new TypeInfo[]{TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING}).build();
    }

    public static AsmMethod scheduleFuture() {
        // The widest signature here: void, with three Strings, an Integer and two Lists. Call
        // sites must supply arguments in exactly this order.
        return AsmMethod.builder().invokeStatic().setDefiningTypeName(SYSTEM_CLASS_REF).setFunction("scheduleFuture").setSignature(new TypeInfo[]{TypeInfos.VOID, TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING, TypeInfos.INTEGER, TypeInfos.LIST, TypeInfos.LIST}).build();
    }
}
