package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

/**
 * Knows which field's initializer is being validated, to reject references to fields of the same
 * type that are declared at or after it.
 */
public class FieldContext {
    private FieldInfo declaration;

    /**
     * Set for the initializer being validated. clearDeclaration must follow, or later references
     * outside initializers are still checked against this field.
     */
    public void setDeclaration(FieldInfo field) {
        declaration = field;
    }

    public void clearDeclaration() {
        declaration = null;
    }

    /**
     * True when the field is referenced from the initializer of a field of the same type and the
     * same static kind that is declared at or before it in the source. Fields without a source
     * location (built-in or generated ones) are never forward references.
     */
    public boolean isIllegalForwardReference(FieldInfo field) {
        // Fields of another type, or of the other static kind, may be referenced in any order.
        if (declaration == null
                || !TypeInfoEquivalence.isEquivalent(declaration.getDefiningType(), field.getDefiningType())
                || isStatic(declaration) != isStatic(field)) {
            return false;
        }
        final int declarationStart = getStartIndex(declaration.getLoc());
        final int fieldStart = getStartIndex(field.getLoc());
        // With the declaration at index 40, a field starting at 40 (itself) or 120 is illegal, and
        // one at 10 is not. A synthetic declaration (-1) rejects nothing, and a synthetic field
        // (-1) is never at or after a real start.
        return declarationStart >= 0 && fieldStart >= declarationStart;
    }

    private static boolean isStatic(FieldInfo field) {
        return field.getModifiers().has(ModifierTypeInfos.STATIC);
    }

    private static int getStartIndex(Loc loc) {
        return loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(Loc.RealLoc x) {
                return x.startIndex;
            }

            @Override
            public Integer _case(Loc.SyntheticLoc x) {
                return -1;
            }
        });
    }
}
