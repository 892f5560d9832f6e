/*
 * Keeps three fixed modifier groups, empty, public and protected. Each is built once and shared by
 * every test that reads it.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Modifier groups that the shared ModifierGroups does not offer.
 */
public final class TestModifierGroups {
    /**
     * Built with no modifiers, for a member that declares none.
     */
    public static final ModifierGroup EMPTY = ModifierGroup.builder().build();
    public static final ModifierGroup PUBLIC = ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC).build();
    public static final ModifierGroup PROTECTED = ModifierGroup.builder().addModifiers(ModifierTypeInfos.PROTECTED).build();

    private TestModifierGroups() {
    }
}
