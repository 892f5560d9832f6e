/*
 * Packs a declaration's modifiers into an int with one bit per ModifierType constant, for the
 * older property-record encoding. fromModifiers walks the parsed modifiers and sets the bit of
 * each recognised source modifier, and callers read the result back as a raw int through
 * getModifiers. set can add further bits, such as the accessor-visibility and static-identifier
 * bits, which fromModifiers never sets itself. The mask only grows, because no member clears a
 * bit.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNodeFactory;

import java.util.List;

/**
 * The modifiers of a declaration as one bit mask, in the older encoding that property records are
 * written with: one bit per source modifier, plus bits for accessor visibility and for properties
 * that live in a static context.
 */
public class OldModifiers {
    /**
     * Starts at zero, so a declaration with no recognised modifiers encodes as 0.
     */
    private int modifiers;

    /**
     * Instances come only from fromModifiers, which always starts from an empty mask.
     */
    private OldModifiers() {
    }

    /**
     * Annotations have no bit and are left out.
     */
    public static OldModifiers fromModifiers(List<apex.jorje.data.ast.Modifier> astModifiers) {
        final OldModifiers result = new OldModifiers();
        for (apex.jorje.data.ast.Modifier modifier : AstNodeFactory.filterNotNull(astModifiers)) {
            // Each recognised modifier kind sets exactly its own bit, and writing a modifier twice
            // sets the same bit again without changing the mask. For public static the mask
            // becomes 1 | 16 = 17.
            modifier._switch(new apex.jorje.data.ast.Modifier.SwitchBlockWithDefault() {
                @Override
                public void _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) {
                    result.set(ModifierType.TestMethod);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.GlobalModifier x) {
                    result.set(ModifierType.Global);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) {
                    result.set(ModifierType.WebService);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PublicModifier x) {
                    result.set(ModifierType.Public);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PrivateModifier x) {
                    result.set(ModifierType.Private);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) {
                    result.set(ModifierType.Protected);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) {
                    result.set(ModifierType.WithSharing);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) {
                    result.set(ModifierType.WithoutSharing);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.StaticModifier x) {
                    result.set(ModifierType.Static);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.TransientModifier x) {
                    result.set(ModifierType.Transient);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.AbstractModifier x) {
                    result.set(ModifierType.Abstract);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.FinalModifier x) {
                    result.set(ModifierType.Final);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.OverrideModifier x) {
                    result.set(ModifierType.Override);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.VirtualModifier x) {
                    result.set(ModifierType.Virtual);
                }

                // Annotations and any modifier kind without a case above land here and add no bit.
                @Override
                protected void _default(apex.jorje.data.ast.Modifier x) {
                }
            });
        }
        return result;
    }

    public void set(ModifierType type) {
        // OR keeps the bits already set, so calls can come in any order and repeats have no
        // effect.
        modifiers |= type.bit;
    }

    public int getModifiers() {
        return modifiers;
    }

    /**
     * Each type owns the bit of its position, so the order of the constants is the encoding.
     */
    public enum ModifierType {
        Public,
        Private,
        Protected,
        Global,
        Static,
        Final,
        Transient,
        Abstract,
        Virtual,
        Override,
        WebService,
        TestMethod,
        WithSharing,
        WithoutSharing,
        StaticIdentifier,
        GlobalGetter,
        PublicGetter,
        ProtectedGetter,
        PrivateGetter,
        LegacyDefaultVisibilityGetter,
        GlobalSetter,
        PublicSetter,
        ProtectedSetter,
        PrivateSetter,
        LegacyDefaultVisibilitySetter;

        /**
         * Public gets 1, Private 2, Protected 4, Global 8 and Static 16, up to
         * LegacyDefaultVisibilitySetter at 1 << 24. Inserting or reordering constants moves every
         * later bit and changes the encoding. A 32nd constant would take the sign bit, and a 33rd
         * would wrap back to 1.
         */
        private final int bit = 1 << ordinal();
    }
}
