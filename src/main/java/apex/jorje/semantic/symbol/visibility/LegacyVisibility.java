package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

/**
 * Visibility rules kept for code saved at old API versions.
 */
public final class LegacyVisibility {
    /**
     * The first version whose property accessors follow their own modifiers inside the declaring
     * type; it is also the version from which an accessor without modifiers defaults to private.
     */
    private static final Version ACCESSOR_VISIBILITY_VERSION = Version.V156;

    private LegacyVisibility() {
    }

    /**
     * Before V156 a property was reached through its backing field from inside its own top-level
     * type, so code there may use it whatever its accessors' modifiers are, or even without the
     * accessor.
     */
    public static boolean isLegacyVisibleForPropertyWrites(TypeInfo referencingType, Variable property) {
        // The referencing type's own version decides, not the property's. Any type nested in the
        // same top-level type passes, and at V156 and later this always returns false.
        return referencingType.getCodeUnitDetails().getVersion().isLessThan(ACCESSOR_VISIBILITY_VERSION)
                && TypeInfoEquivalence.isEquivalent(
                        TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(property.getDefiningType()));
    }
}
