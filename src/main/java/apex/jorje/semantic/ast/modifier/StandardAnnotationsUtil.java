package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

/**
 * Reads the value of standard annotations out of a modifier group.
 */
public final class StandardAnnotationsUtil {
    private StandardAnnotationsUtil() {
    }

    /**
     * True when SfdcOnly is present and its value, true by default, is true.
     */
    public static boolean isSfdcOnlyEnabled(ModifierGroup modifiers) {
        Boolean value = getSfdcOnlyValue(modifiers);
        // The null check guards the unboxing, so an absent annotation gives false.
        return value != null && value;
    }

    /**
     * True when SfdcOnly is present with its value set to false.
     */
    public static boolean isSfdcOnlyExplicitlyDisabled(ModifierGroup modifiers) {
        Boolean value = getSfdcOnlyValue(modifiers);
        return value != null && !value;
    }

    /**
     * Null when the annotation is absent; a present annotation without a value counts as true.
     */
    private static Boolean getSfdcOnlyValue(ModifierGroup modifiers) {
        if (!modifiers.has(AnnotationTypeInfos.SFDC_ONLY)) {
            return null;
        }
        AnnotationParameter value = modifiers.get(AnnotationTypeInfos.SFDC_ONLY).getParameter(Annotation.VALUE);
        if (value == null || value.getValue() == null) {
            return true;
        }
        // Any value that fails IS_TRUE counts as false, not only a literal false, so it also makes
        // isSfdcOnlyExplicitlyDisabled true.
        return value.getValue().match(AnnotationParameter.IS_TRUE);
    }
}
