/*
 * Visits each of the six compilation unit kinds and returns the modifier group of the unit's
 * declaration. Enum, class and interface units copy the body's AST modifiers into the group and
 * take the body's location as its location. The other three kinds return an empty group with no
 * location set.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;

/**
 * The modifiers written on a unit's declaration; triggers, anonymous blocks and invalid units
 * have none. Annotations are left unresolved.
 */
class ModifiersMatchBlock implements CompilationUnit.MatchBlock<ModifierGroup> {
    @Override
    public ModifierGroup _case(CompilationUnit.TriggerDeclUnit x) {
        return ModifierGroup.builder().build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.AnonymousBlockUnit x) {
        return ModifierGroup.builder().build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.EnumDeclUnit x) {
        // The enum, class and interface cases are identical apart from the unit type, because each
        // reads the same modifiers and loc fields from its body.
        return ModifierGroup.builder().addAstModifiers(x.body.modifiers).setLoc(x.body.loc).build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.ClassDeclUnit x) {
        return ModifierGroup.builder().addAstModifiers(x.body.modifiers).setLoc(x.body.loc).build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InterfaceDeclUnit x) {
        return ModifierGroup.builder().addAstModifiers(x.body.modifiers).setLoc(x.body.loc).build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InvalidDeclUnit x) {
        // An invalid unit yields an empty group instead of failing, so later modifier checks on it
        // see no modifiers at all.
        return ModifierGroup.builder().build();
    }
}
