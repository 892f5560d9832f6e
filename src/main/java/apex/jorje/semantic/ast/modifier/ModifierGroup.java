/*
 * Indexes the modifiers and annotations of one declaration by their type, so callers can ask
 * whether a type is present, fetch its node, or list duplicate types. Modifiers are indexed in the
 * constructor because their types are known up front. Annotations are indexed only by resolve(),
 * after each Annotation has resolved its own type. The resolved flag records this, and the query
 * methods check it through assertions so that annotation types are not queried too early. In the
 * shared map the first node of each type wins; later ones only add their type to the duplicates
 * set.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * "Groups" a list of {@link Modifier} and {@link Annotation}, together with the Java bytecode access modifiers, and
 * gives an API for querying them by {@link ModifierOrAnnotationTypeInfo}.
 */
public class ModifierGroup implements Locatable {

    private final Loc loc;
    private final int javaModifiers;

    // In the order given by the builder.
    private final List<Annotation> annotations;
    private final List<Modifier> modifiers;

    /**
     * All of the {@link Modifier} and {@link Annotation} mashed together.  Note that in the case of multiples, the
     * *first* definition is chosen...  The other type info is added to the duplicates set.
     */
    private final Map<Equivalence.Wrapper<? extends TypeInfo>, ModifierOrAnnotation> all;

    /**
     * The types which have duplicates within the list.
     */
    private final Set<ModifierOrAnnotationTypeInfo> duplicates;

    /**
     * The types of all modifiers and annotations, computed once on first use.
     */
    private final Supplier<Set<ModifierOrAnnotationTypeInfo>> allTypes;

    private boolean resolved;

    ModifierGroup(ModifierGroupBuilder builder) {
        this.loc = builder.getLoc();
        this.javaModifiers = builder.getJavaModifiers();
        this.annotations = builder.getAnnotations();
        this.modifiers = builder.getModifiers();
        this.all = new LinkedHashMap<>();
        this.duplicates = new LinkedHashSet<>();
        // Memoized, so the set is built on the first all() call and reused afterwards; all()
        // asserts resolved so the cached set already includes the annotations.
        this.allTypes = Suppliers.memoize(new AllSupplier(all));

        // Resolve modifiers (aka, add their types)
        resolve(modifiers);
        // With no annotations there is nothing left to index, so the group counts as resolved at
        // once.
        this.resolved = annotations.isEmpty();
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    private void resolve(List<? extends ModifierOrAnnotation> modifierOrAnnotations) {
        for (ModifierOrAnnotation modifierOrAnnotation : modifierOrAnnotations) {
            assert modifierOrAnnotation.getType() != null;
            // Two nodes of the same type leave the first in all and put the type into duplicates
            // once, since it is a set.
            if (all.containsKey(modifierOrAnnotation.getType().getEquivalenceWrapper())) {
                duplicates.add(modifierOrAnnotation.getType());
            } else {
                all.put(modifierOrAnnotation.getType().getEquivalenceWrapper(), modifierOrAnnotation);
            }
        }
    }

    public int getJavaModifiers() {
        return javaModifiers;
    }

    /**
     * Unlike all and none, this asserts nothing about resolution.
     */
    public boolean has(ModifierOrAnnotationTypeInfo modifier) {
        return all.containsKey(modifier.getEquivalenceWrapper());
    }

    public boolean all(ModifierOrAnnotationTypeInfo... modifiers) {
        // With no arguments this returns true; none also returns true and some returns false.
        assert assertIsResolvedForInput(Arrays.asList(modifiers)) : "modifiers are not resolved";
        for (int i = 0; i < modifiers.length; i++) {
            if (!all.containsKey(modifiers[i].getEquivalenceWrapper())) {
                return false;
            }
        }
        return true;
    }

    public boolean some(ModifierOrAnnotationTypeInfo... modifiers) {
        return !none(Arrays.asList(modifiers));
    }

    public boolean not(ModifierOrAnnotationTypeInfo modifier) {
        return !has(modifier);
    }

    public boolean none(ModifierOrAnnotationTypeInfo... modifiers) {
        return none(Arrays.asList(modifiers));
    }

    private boolean none(List<ModifierOrAnnotationTypeInfo> modifiers) {
        assert assertIsResolvedForInput(modifiers);
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (all.containsKey(modifier.getEquivalenceWrapper())) {
                return false;
            }
        }
        return true;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public boolean isTest() {
        // True if either the testMethod keyword or the IsTest annotation is present.
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST);
    }

    public boolean isTestOrTestSetup() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.TEST_SETUP);
    }

    /**
     * Each annotation's type must already be set, because the indexing step asserts it; repeated
     * calls index nothing more and return this for chaining.
     */
    public ModifierGroup resolve() {
        if (!resolved) {
            resolve(annotations);
        }
        resolved = true;
        return this;
    }

    /**
     * The builder gets the same location, modifiers and annotations, and the group built from it
     * indexes them again.
     */
    public ModifierGroupBuilder copy() {
        return new ModifierGroupBuilder()
                .setLoc(loc)
                .addModifiers(modifiers)
                .addAnnotations(annotations);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("loc", loc)
                .add("javaModifiers", javaModifiers)
                .add("allModifiers", all)
                .toString();
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Set<ModifierOrAnnotationTypeInfo> getDuplicates() {
        // Duplicate annotation types are known only after resolve, which is why this asserts
        // resolved.
        assert resolved;
        return duplicates;
    }

    public Set<ModifierOrAnnotationTypeInfo> all() {
        assert resolved;
        return allTypes.get();
    }

    public ModifierOrAnnotation get(ModifierOrAnnotationTypeInfo type) {
        assert assertIsResolvedForInput(Collections.singletonList(type)) : "type is not resolved";
        return all.get(type.getEquivalenceWrapper());
    }

    /**
     * Fails only for an unresolved group queried with a standard annotation type; a modifier type
     * passes, since modifiers are indexed in the constructor.
     */
    private boolean assertIsResolvedForInput(List<ModifierOrAnnotationTypeInfo> modifiers) {
        // If the ModifierGroup itself is a resolved one, then any type queried will satisfy the resolution condition.
        // We only need to guard against not resolved ModifierGroups queried with not resolved type info.
        if (resolved) return true;
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            boolean needsResolving = modifier.accept(new ModifierOrAnnotationVisitor<Boolean>() {
                @Override
                public Boolean visit(StandardAnnotationTypeInfo type) {
                    return true;
                }

                @Override
                public Boolean visit(ModifierTypeInfo type) {
                    return false;
                }
            });
            if (needsResolving) return false;
        }
        return true;
    }

    /**
     * One node for each type, the first one seen, in insertion order.
     */
    public Collection<ModifierOrAnnotation> allNodes() {
        return all.values();
    }

    /**
     * Unwraps the equivalence-wrapped keys of all into plain type infos when the memoized supplier
     * first asks for them.
     */
    private static class AllSupplier implements Supplier<Set<ModifierOrAnnotationTypeInfo>> {
        private final Map<Equivalence.Wrapper<? extends TypeInfo>, ModifierOrAnnotation> all;

        public AllSupplier(Map<Equivalence.Wrapper<? extends TypeInfo>, ModifierOrAnnotation> all) {
            this.all = all;
        }

        @Override
        public Set<ModifierOrAnnotationTypeInfo> get() {
            return TypeInfoEquivalence.unwrapSet(all.keySet());
        }
    }
}
