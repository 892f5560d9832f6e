package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Works out the sharing mode of a type from its sharing modifier. A type without one takes the
 * mode of its enclosing type, and a top-level type without one inherits its caller's.
 */
public class SharingTypeCalculator {
    /**
     * Stateless, so one shared instance serves all callers.
     */
    private static final SharingTypeCalculator INSTANCE = new SharingTypeCalculator();

    private SharingTypeCalculator() {
    }

    public static SharingTypeCalculator get() {
        return INSTANCE;
    }

    public SharingType resolve(TypeInfo type) {
        // Walks outward from the type itself, and the nearest sharing modifier wins.
        for (TypeInfo current = type; current != null; current = current.getEnclosingType()) {
            ModifierGroup modifiers = current.getModifiers();
            // WITH is checked first, so a group holding both sharing modifiers resolves to WITH.
            if (modifiers.has(ModifierTypeInfos.WITH_SHARING)) {
                return SharingType.WITH;
            }
            if (modifiers.has(ModifierTypeInfos.WITHOUT_SHARING)) {
                return SharingType.WITHOUT;
            }
        }
        return SharingType.INHERIT;
    }
}
