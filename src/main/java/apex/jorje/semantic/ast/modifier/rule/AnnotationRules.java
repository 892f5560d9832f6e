/*
 * Builds the AnnotationRule checks that decide whether a modifier or annotation is placed legally,
 * all through static factories. Leaf rules test one condition, such as the element kind, the
 * defining type, the modifiers present or the context version, and report failures through
 * context.addError with a localized label. Wrapping rules hold an inner rule and decide whether to
 * run it, and with which context, modifier group and display name. Wrappers often replace the name
 * with a label built around the original name, so a nested failure reads as a chain of conditions.
 * Errors from the per-modifier loops come out in the iteration order of the sets the factories
 * build.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

public final class AnnotationRules {

    /**
     * Never instantiated; rules are obtained only through the static factories.
     */
    private AnnotationRules() {
    }

    /**
     * Every listed modifier must be present; each missing one gives its own error.
     */
    public static AnnotationRule requiredModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new RequiredModifiersRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Each listed modifier that is present gives its own error.
     */
    public static AnnotationRule disallowedModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new DisallowedModifiersRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Passes if at least one listed modifier is present; otherwise a single error names the whole
     * list.
     */
    public static AnnotationRule requiredAnyModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new RequiredAnyModifierRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Reports each listed modifier that is present as one the element already has by default.
     */
    public static AnnotationRule redundantModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new RedundantModifierRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Uses the same label key as redundantModifier, but fills it with the annotation name instead
     * of the element.
     */
    public static AnnotationRule equivalentModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new EquivalentModifierRule(MoreIterables.linkedHashSet(modifiers));
    }

    /**
     * Runs the inner rule only for the listed element kinds and is silent for all others.
     */
    public static AnnotationRule elementSpecific(AnnotationRule rule, Element... elements) {
        return new ElementSpecificRule(rule, MoreIterables.linkedHashSet(elements));
    }

    /**
     * Runs the inner rule only when the defining type's unit type is listed; it is skipped when
     * there is no defining type.
     */
    public static AnnotationRule unitTypeSpecific(AnnotationRule rule, UnitType... unitTypes) {
        return new UnitTypeSpecificRule(rule, MoreIterables.linkedHashSet(unitTypes));
    }

    /**
     * Private; reached only through minVersioned, which leaves the upper bound unspecified.
     */
    private static AnnotationRule versioned(AnnotationRule rule, Version minVersion,
        Version maxVersion) {
        return new VersionedRule(rule, minVersion, maxVersion);
    }

    /**
     * Unlike minVersion, a context version outside the range skips the inner rule silently instead
     * of adding an error.
     */
    public static AnnotationRule minVersioned(AnnotationRule rule, Version minVersion) {
        return versioned(rule, minVersion, Version.NOT_SPECIFIED);
    }

    public static AnnotationRule minVersion(Version minVersion) {
        return new MinVersionRule(minVersion);
    }

    /**
     * Runs the inner rule on the defining type's modifiers instead of the member's, with errors
     * still added to the current context.
     */
    public static AnnotationRule definingType(AnnotationRule rule) {
        return new DefiningTypeRule(rule);
    }

    /**
     * The inner rule still sees the member's own modifiers; the defining type's modifier only
     * decides whether it runs.
     */
    public static AnnotationRule definingTypeCondition(AnnotationRule rule,
        ModifierOrAnnotationTypeInfo modifier) {
        return new DefiningTypeConditionRule(rule, modifier);
    }

    public static AnnotationRule requiredDefiningType(UnitType... unitTypes) {
        return new RequiredDefiningTypeRule(MoreIterables.linkedHashSet(unitTypes));
    }

    public static AnnotationRule allowedElements(Element... elements) {
        return new AllowedElementsRule(MoreIterables.linkedHashSet(elements));
    }

    public static AnnotationRule internalVisible() {
        return new InternalVisibleRule();
    }

    public static AnnotationRule requiredTopLevel() {
        return new RequiredTopLevelRule();
    }

    public static AnnotationRule enclosingType(AnnotationRule rule) {
        return new EnclosingTypeRule(rule);
    }

    /**
     * Runs the inner rule against the enclosing type, but only when that type's unit type is
     * listed.
     */
    public static AnnotationRule enclosingUnitTypeSpecific(AnnotationRule rule,
        UnitType... unitTypes) {
        return new EnclosingUnitTypeSpecificRule(rule, MoreIterables.linkedHashSet(unitTypes));
    }

    public static AnnotationRule noNewProtectedMethod() {
        return new NoNewProtectedMethodRule();
    }

    // -------------------------------------------------------------------
    // Leaf Rules
    // -------------------------------------------------------------------

    private static class RequiredTopLevelRule implements AnnotationRule {

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // A null defining type passes; otherwise a nested defining type fails. The wording
            // depends on whether the annotated element is the type itself or a member inside it.
            if (context.getDefiningType() != null && !TypeInfoUtil.isTopLevel(context.getDefiningType())) {
                if (context.getElement().isType()) {
                    context.addError(I18nSupport.getLabel("modifier.not.on.top.level.type", name));
                } else {
                    context.addError(
                        I18nSupport.getLabel("modifier.not.in.top.level.type", name, context.getElement()));
                }
            }
        }
    }

    /**
     * Re-checks the inner rule against the type that encloses the defining type, using that
     * enclosing type's own modifiers.
     */
    private static class EnclosingTypeRule implements AnnotationRule {

        private final AnnotationRule rule;

        EnclosingTypeRule(AnnotationRule rule) {
            this.rule = rule;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if (context.getDefiningType() != null
                && context.getDefiningType().getEnclosingType() != null) {
                // The node and scope are carried over, so only the type being inspected changes.
                AnnotationContext outerContext = new TypeContext(
                    context.getDefiningType().getEnclosingType(), context.getNode(), context.getScope());

                // The display name becomes the enclosing.type.for label built from the original
                // name and element, so inner errors say they concern the enclosing type.
                rule.validate(outerContext, outerContext.getModifiers(),
                    I18nSupport.getLabel("enclosing.type.for", name, context.getElement()));
            }
        }
    }

    private static class EnclosingUnitTypeSpecificRule implements AnnotationRule {

        private final AnnotationRule rule;
        private final Set<UnitType> types;

        EnclosingUnitTypeSpecificRule(AnnotationRule rule, Set<UnitType> types) {
            this.rule = rule;
            this.types = types;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Top-level types and contexts without a defining type pass without running anything.
            if (context.getDefiningType() != null
                && context.getDefiningType().getEnclosingType() != null) {
                if (types.contains(context.getDefiningType().getEnclosingType().getUnitType())) {
                    AnnotationContext enclosingContext = new TypeContext(
                        context.getDefiningType().getEnclosingType(), context.getNode(), context.getScope());

                    // The inner rule gets the current context's modifiers while its errors go
                    // through the enclosing context; the original name is replaced by a label
                    // listing the allowed unit types joined by commas.
                    rule.validate(enclosingContext, context.getModifiers(),
                        I18nSupport.getLabel("enclosing.type", MoreIterables.toString(types, Collectors.joining(","))));
                }
            }
        }
    }

    private static class RequiredDefiningTypeRule implements AnnotationRule {

        private final Set<UnitType> types;

        RequiredDefiningTypeRule(Set<UnitType> types) {
            this.types = types;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // With no defining type the rule passes, so it only restricts members and nested
            // types.
            if (context.getDefiningType() != null) {
                if (!types.contains(context.getDefiningType().getUnitType())) {
                    context.addError(I18nSupport.getLabel("modifier.illegal.defining.type", name,
                        context.getDefiningType().getUnitType()));
                }
            }
        }
    }

    private static class RequiredModifiersRule implements AnnotationRule {

        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RequiredModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            for (ModifierOrAnnotationTypeInfo mod : this.modifiers) {
                // The modifiers argument, not the context, is tested, so a DefiningTypeRule
                // wrapper makes this check the defining type.
                if (modifiers.not(mod)) {
                    context
                        .addError(I18nSupport.getLabel("modifier.requires", name, context.getElement(), mod));
                }
            }
        }
    }

    private static class NoNewProtectedMethodRule implements AnnotationRule {

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifier, String name) {
            // Precondition: the element is a method or constructor and a defining type exists,
            // since it is dereferenced without a null check.
            assert context.getElement() == Element.METHOD || context.getElement() == Element.CONSTRUCTOR;
            // True when the defining type carries virtual or abstract, i.e. none() of the two
            // returns false.
            boolean canNewMethodBeOverridden =
                !context.getDefiningType().getModifiers().none(ModifierTypeInfos.VIRTUAL,
                    ModifierTypeInfos.ABSTRACT);
            // Reads the override flag from context.getModifiers(); the modifier argument is not
            // consulted.
            if (!canNewMethodBeOverridden && !context.getModifiers().has(ModifierTypeInfos.OVERRIDE)) {
                // A new protected method is only allowed in a virtual or abstract type;
                // otherwise it has to be an override.
                context.addError(I18nSupport.getLabel("invalid.new.protected.method"));
            }
        }
    }

    private static class RedundantModifierRule implements AnnotationRule {

        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RedundantModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            for (ModifierOrAnnotationTypeInfo mod : this.modifiers) {
                if (modifiers.has(mod)) {
                    // Unlike the other leaf rules, the label is filled with the element and
                    // modifier, not the annotation name.
                    context.addError(
                        I18nSupport.getLabel("modifier.is.by.default", context.getElement(), mod));
                }
            }
        }
    }

    private static class RequiredAnyModifierRule implements AnnotationRule {

        private final Set<ModifierOrAnnotationTypeInfo> modifiers;
        private final String value;

        public RequiredAnyModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            // The comma-separated list for the error message is built once at construction, not on
            // each validate call.
            this.value = MoreIterables.toString(modifiers, Collectors.joining(", "));
            this.modifiers = modifiers;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Reads the modifiers argument, so wrapping this in DefiningTypeRule checks the
            // defining type's modifiers.
            if (Sets.intersection(this.modifiers, modifiers.all()).isEmpty()) {
                // Example: rule modifiers {A, B} and the group holds only B; the intersection is
                // {B}, which is not empty, so no error.
                context.addError(
                    I18nSupport.getLabel("modifier.requires.at.least", name, context.getElement(), value));
            }
        }
    }

    // -------------------------------------------------------------------
    // Element Allowance Rules
    // -------------------------------------------------------------------

    static class AllowedElementsRule implements AnnotationRule {

        private final Set<Element> elements;

        AllowedElementsRule(Set<Element> elements) {
            // Assertions may be disabled, which is why validate also checks for an empty set.
            assert !elements.isEmpty() : "illegal allowed elements rule";
            this.elements = elements;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // An empty set is treated as allowing every element instead of rejecting all.
            if (!elements.isEmpty() && !elements.contains(context.getElement())) {
                context.addError(I18nSupport.getLabel("modifier.is.not.allowed", name, context.getElement()));
            }
        }
    }

    private static class DefiningTypeConditionRule implements AnnotationRule {

        private final AnnotationRule rule;
        private final ModifierOrAnnotationTypeInfo modifier;

        DefiningTypeConditionRule(AnnotationRule rule,
            ModifierOrAnnotationTypeInfo modifier) {
            this.rule = rule;
            this.modifier = modifier;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Without a defining type there is no condition to test, so the rule passes.
            if (context.getDefiningType() == null) {
                return;
            }

            ModifierGroup typeModifiers = context.getDefiningType().getModifiers();
            if (typeModifiers.has(modifier)) {
                // The member's own modifiers are validated, but under a defining.type.requires
                // label that names the triggering modifier and the original name.
                rule.validate(context, modifiers, I18nSupport.getLabel("defining.type.requires",
                    modifier, name));
            }
        }
    }

    // -------------------------------------------------------------------
    // Composition Rules
    // -------------------------------------------------------------------

    private static class DefiningTypeRule implements AnnotationRule {

        private final AnnotationRule rule;

        DefiningTypeRule(AnnotationRule rule) {
            this.rule = rule;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            if (context.getDefiningType() == null) {
                return;
            }

            // Swaps in the defining type's modifiers, so leaf rules that read their modifiers
            // argument judge the type rather than the member.
            ModifierGroup typeModifiers = context.getDefiningType().getModifiers();
            rule.validate(context, typeModifiers,
                I18nSupport.getLabel("modifier.illegal.defining.type.for", name));
        }
    }

    // -------------------------------------------------------------------
    // Illegal Modifier Set Rules
    // -------------------------------------------------------------------

    private static class DisallowedModifiersRule implements AnnotationRule {

        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        DisallowedModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            for (ModifierOrAnnotationTypeInfo mod : this.modifiers) {
                // Each offending modifier gives its own error, so two disallowed modifiers give
                // two errors.
                if (modifiers.has(mod)) {
                    context.addError(
                        I18nSupport.getLabel("modifier.cannot.be", name, context.getElement(), mod));
                }
            }
        }
    }

    private static class ElementSpecificRule implements AnnotationRule {

        private final AnnotationRule rule;
        private final Set<Element> elements;

        ElementSpecificRule(AnnotationRule rule, Set<Element> elements) {
            this.elements = elements;
            this.rule = rule;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Elements outside the set are skipped without error.
            if (elements.contains(context.getElement())) {
                rule.validate(context, modifiers, name);
            }
        }
    }

    private static class EquivalentModifierRule implements AnnotationRule {

        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        EquivalentModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            for (ModifierOrAnnotationTypeInfo mod : this.modifiers) {
                if (modifiers.has(mod)) {
                    // Each listed modifier that is present gives its own error.
                    context.addError(I18nSupport.getLabel("modifier.is.by.default", name, mod));
                }
            }
        }
    }

    private static class InternalVisibleRule implements AnnotationRule {

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // Expects a defining type, since it is dereferenced without a null check; the error
            // fires whenever isTrusted() on its code unit details returns false.
            if (!context.getDefiningType().getCodeUnitDetails().isTrusted()) {
                context.addError(I18nSupport.getLabel("modifier.is.internal", name));
            }
        }
    }

    private static class UnitTypeSpecificRule implements AnnotationRule {

        private final AnnotationRule rule;
        private final Set<UnitType> unitTypes;

        UnitTypeSpecificRule(AnnotationRule rule, Set<UnitType> unitTypes) {
            this.unitTypes = unitTypes;
            this.rule = rule;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // No defining type, or an unlisted unit type, means the inner rule is skipped, not
            // failed.
            if (context.getDefiningType() != null) {
                if (unitTypes.contains(context.getDefiningType().getUnitType())) {
                    rule.validate(context, modifiers, name);
                }
            }
        }
    }

    private static class VersionedRule implements AnnotationRule {

        private final Version minVersion;
        private final Version maxVersion;
        private final AnnotationRule rule;

        VersionedRule(AnnotationRule rule, Version minVersion, Version maxVersion) {
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
            this.rule = rule;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // The range test is delegated to Version.isBetween, including how it handles
            // NOT_SPECIFIED bounds.
            if (context.getVersion().isBetween(minVersion, maxVersion)) {
                rule.validate(context, modifiers, name);
            }
        }
    }

    private static class MinVersionRule implements AnnotationRule {

        private final Version minVersion;

        MinVersionRule(Version minVersion) {
            this.minVersion = minVersion;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            final Version current = context.getVersion();
            // Passes when the current version is equal to or above the minimum; anything lower
            // adds one error.
            if (!current.isGreaterThanOrEqual(minVersion)) {
                // The minimum is reported in its external form, converted with Double.valueOf
                // before it is formatted into the label.
                context.addError(I18nSupport.getLabel("modifier.min.version", name,
                    context.getElement(), Double.valueOf(minVersion.toExternal())));
            }
        }
    }
}
