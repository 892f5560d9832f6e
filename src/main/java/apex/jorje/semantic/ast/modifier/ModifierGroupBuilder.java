/*
 * Collects modifiers and annotations for one declaration in two mutable lists that keep insertion
 * order, then passes itself to the ModifierGroup constructor in build(). Modifiers arrive in two
 * ways. Bare type infos get a synthetic location. Parser AST modifiers keep their own source
 * locations and are mapped case by case through a switch visitor. Removal by type and intersection
 * with an existing group let callers derive one group from another. Every add and remove returns
 * the builder so calls chain, and they run in call order, so a remove affects only modifiers added
 * before it.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class ModifierGroupBuilder {
    /**
     * Wraps a bare modifier type in an AST Modifier with a synthetic location, since type-only
     * additions carry no source position.
     */
    private static final Function<ModifierTypeInfo, Modifier> TO_AST = type -> new Modifier(Loc._SyntheticLoc(), type);

    private final List<Modifier> modifiers;
    private final List<Annotation> annotations;
    /**
     * Stays a synthetic location until setLoc replaces it.
     */
    private Loc loc = Loc._SyntheticLoc();

    /**
     * Both lists start empty and accept duplicates, because every add uses add or addAll without
     * checking what is already present.
     */
    ModifierGroupBuilder() {
        this.modifiers = new ArrayList<>();
        this.annotations = new ArrayList<>();
    }

    /**
     * Appends already-built AST modifiers as they are, keeping their locations; the type-based
     * overloads all end up here.
     */
    ModifierGroupBuilder addModifiers(List<Modifier> modifiers) {
        this.modifiers.addAll(modifiers);
        return this;
    }

    /**
     * Called by the switch visitor in addAstModifiers to add one modifier at a time with the
     * parser's location.
     */
    private void addModifiers(Modifier modifier) {
        modifiers.add(modifier);
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo... modifiers) {
        return addModifierTypes(Arrays.asList(modifiers));
    }

    /**
     * Converts each type to a synthetic-location Modifier and collects them into an unmodifiable
     * list sized to the input. It then appends that list to the builder's own mutable list, so
     * later removals still work. An empty list adds nothing.
     */
    public ModifierGroupBuilder addModifierTypes(List<ModifierTypeInfo> modifiers) {
        return addModifiers(modifiers.stream().map(TO_AST).collect(MoreIterables.toUnmodifiableList(modifiers.size())));
    }

    /**
     * Adds only those of the given types that the original group already has, in the order passed
     * here rather than the original group's order. For example, with an original of PUBLIC and
     * STATIC and arguments STATIC, FINAL, only STATIC is added; with no arguments nothing is
     * added.
     */
    public ModifierGroupBuilder addIntersectionOfModifiers(ModifierGroup originalModifiers, ModifierTypeInfo... modifiers) {
        ImmutableList.Builder<ModifierTypeInfo> builder = ImmutableList.builder();

        for (ModifierTypeInfo modifier : modifiers) {
            if (originalModifiers.has(modifier)) {
                builder.add(modifier);
            }
        }

        return this.addModifierTypes(builder.build());
    }

    /**
     * Deletes every modifier whose type matches any of the given types, including repeated entries
     * of the same type.
     */
    private ModifierGroupBuilder removeModifiers(List<ModifierTypeInfo> modifiers) {
        for (int i = 0; i < this.modifiers.size(); ++i) {
            for (ModifierTypeInfo removeModifier : modifiers) {
                if (removeModifier.equals(this.modifiers.get(i).getModifierType())) {
                    this.modifiers.remove(i);
                    // the next element has shifted into index i
                    i--;
                    // Breaking stops the inner loop from comparing the element that shifted into
                    // slot i under the old match; the outer ++i then brings i back to that slot,
                    // so it is checked from the first type. For example, removing STATIC from
                    // [STATIC, STATIC, FINAL] removes at index 0 twice and leaves [FINAL].
                    break;
                }
            }
        }

        return this;
    }

    public ModifierGroupBuilder removeModifiers(ModifierTypeInfo... modifiers) {
        return this.removeModifiers(Arrays.asList(modifiers));
    }

    /**
     * Strips GLOBAL, PUBLIC, PROTECTED and PRIVATE in one pass; other modifiers and all
     * annotations stay.
     */
    public ModifierGroupBuilder removeAllVisibilityModifiers() {
        return this.removeModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE);
    }

    public ModifierGroupBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    public ModifierGroupBuilder addAnnotation(Annotation annotations) {
        this.annotations.add(annotations);
        return this;
    }

    /**
     * Wraps each parser annotation in a semantic Annotation and runs Annotations.resolve on it
     * before adding, in argument order. The annotation case in addAstModifiers goes through
     * AstNodeFactory.create instead and does not call resolve there.
     */
    public ModifierGroupBuilder addAnnotationAndResolve(apex.jorje.data.ast.Modifier.Annotation... annotations) {
        ImmutableList.Builder<Annotation> builder = ImmutableList.builder();

        for (apex.jorje.data.ast.Modifier.Annotation annotation : annotations) {
            builder.add(Annotations.resolve(new Annotation(annotation)));
        }

        return addAnnotations(builder.build());
    }

    public ModifierGroupBuilder addAstModifiers(apex.jorje.data.ast.Modifier... value) {
        return addAstModifiers(Arrays.asList(value));
    }

    /**
     * Maps each parser modifier to its semantic type through the visitor below, giving each new
     * Modifier the parser's location, and routes annotations to the annotation list instead.
     */
    public ModifierGroupBuilder addAstModifiers(List<apex.jorje.data.ast.Modifier> modifiers) {
        for (apex.jorje.data.ast.Modifier modifier : AstNodeFactory.filterNotNull(modifiers)) {
            modifier._switch(new apex.jorje.data.ast.Modifier.SwitchBlock() {
                @Override
                public void _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.TEST_METHOD));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.GlobalModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.WEB_SERVICE));
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PublicModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.PUBLIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PrivateModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.PRIVATE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.PROTECTED));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.WITH_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.WITHOUT_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.StaticModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.STATIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.TransientModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.TRANSIENT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.AbstractModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.ABSTRACT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.FinalModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.FINAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.OverrideModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.OVERRIDE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.VirtualModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new Modifier(x.loc, ModifierTypeInfos.VIRTUAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.Annotation x) {
                    ModifierGroupBuilder.this.addAnnotation(AstNodeFactory.create(x));
                }
            });
        }

        return this;
    }

    public ModifierGroup build() {
        // Passes the builder itself, not copies of its lists, to the ModifierGroup constructor.
        return new ModifierGroup(this);
    }

    public List<Modifier> getModifiers() {
        // Returns the builder's own mutable list, not a copy, so changes made through it change
        // the builder.
        return this.modifiers;
    }

    public List<Annotation> getAnnotations() {
        return this.annotations;
    }

    public Loc getLoc() {
        return this.loc;
    }

    public ModifierGroupBuilder setLoc(Loc loc) {
        this.loc = loc;
        return this;
    }

    public int getJavaModifiers() {
        // ORs the opcode of every modifier into one int, so a repeated modifier counts once, then
        // clears the lower visibility bits. For example, PUBLIC and PRIVATE give 1 | 2 = 3; the
        // first check clears bits 4 and 2 and leaves 1.
        int javaModifiers = 0;

        for (Modifier modifier : this.modifiers) {
            javaModifiers |= modifier.getModifierType().getOpcode();
        }

        // public wins over protected and private, protected wins over private
        if ((javaModifiers & 1) > 0) {
            javaModifiers &= ~4;
            javaModifiers &= ~2;
        }

        // Runs after the public check, so with protected and private set and public absent, only
        // private's bit 2 is cleared: 4 | 2 = 6 becomes 4.
        if ((javaModifiers & 4) > 0) {
            javaModifiers &= ~2;
        }

        return javaModifiers;
    }
}
