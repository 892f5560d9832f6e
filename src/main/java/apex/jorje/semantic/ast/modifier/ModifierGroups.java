package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Shared modifier groups for built-in members and generated code. They carry no annotations and a
 * synthetic location, so they are resolved from the start and may be shared.
 */
public final class ModifierGroups {
    /**
     * Each is built once when the class loads. Every user of a constant gets the same instance.
     */
    public static final ModifierGroup STATEMENT_EXECUTED = of(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED);
    public static final ModifierGroup PRIVATE = of(ModifierTypeInfos.PRIVATE);
    public static final ModifierGroup HIDDEN = of(ModifierTypeInfos.HIDDEN);
    public static final ModifierGroup GLOBAL = of(ModifierTypeInfos.GLOBAL);
    public static final ModifierGroup GLOBAL_STATIC = of(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC);
    public static final ModifierGroup GLOBAL_FINAL = of(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.FINAL);
    public static final ModifierGroup GLOBAL_VIRTUAL = of(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.VIRTUAL);
    public static final ModifierGroup GLOBAL_HIDDEN = of(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.HIDDEN);

    private ModifierGroups() {
    }

    private static ModifierGroup of(ModifierTypeInfo... modifiers) {
        // No location is set, so the location is the builder's default.
        return ModifierGroup.builder().addModifiers(modifiers).build();
    }
}
