/*
 * Checks one modifier or annotation against the node held by an AnnotationContext. First it
 * reports a duplicate, then it runs hard rules, stopping once the node is invalid, then soft
 * rules, and last an optional context rule handed to the context. Groups are made through the
 * nested builder, whose build asserts that any group with a modifier has an AllowedElementsRule
 * among its hard rules.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class AnnotationRuleGroup {
    public static final AnnotationRuleGroup EMPTY = builder().build();

    private final ModifierOrAnnotationTypeInfo modifier;
    
    // Soft rules are invoked only if all hard rules return valid.
    private final Set<AnnotationRule> softRules;
    private final Set<AnnotationRule> hardRules;
    private final AnnotationContextRule contextRule;

    private AnnotationRuleGroup(Builder builder) {
        this.modifier = builder.modifier;
        this.softRules = builder.softRules;
        this.hardRules = builder.hardRules;
        this.contextRule = builder.contextRule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void validate(AnnotationContext context) {
        if (context.getModifiers().getDuplicates().contains(modifier)) {
            // A duplicate only adds an error; the hard rules still run afterwards.
            context.addError(I18nSupport.getLabel("duplicate.modifier", modifier));
        }

        for (AnnotationRule rule : hardRules) {
            rule.validate(context, context.getModifiers(), modifier.toString());
            // Validity is checked on the whole node after each hard rule; once it is invalid,
            // neither the soft rules nor the context rule run.
            if (context.getErrors().isInvalid(context.getNode())) {
                return;
            }
        }

        for (AnnotationRule rule : softRules) {
            rule.validate(context, context.getModifiers(), modifier.toString());
        }

        // Reached only when every hard rule left the node valid, and always after all soft rules.
        if (contextRule != null) {
            context.accept(contextRule);
        }
    }

    public static class Builder {
        private Set<AnnotationRule> softRules = Collections.emptySet();
        private Set<AnnotationRule> hardRules = Collections.emptySet();
        private AnnotationContextRule contextRule;
        private ModifierOrAnnotationTypeInfo modifier;

        private Builder() {
        }

        public AnnotationRuleGroup build() {
            // Checked only when assertions are enabled; whenever setModifier is used, addHardRules
            // must supply an AllowedElementsRule before build.
            assert modifier == null || hardRules.stream()
                .filter(input -> input instanceof AnnotationRules.AllowedElementsRule)
                .findFirst()
                .isPresent() : "illegal modifier/annotation without element specific rule";

            return new AnnotationRuleGroup(this);
        }

        public Builder setContextRule(AnnotationContextRule rule) {
            this.contextRule = rule;
            return this;
        }

        public Builder addSoftRules(AnnotationRule... addedSoftRules) {
            // Replaces any earlier soft set; the immutable copy keeps the linked set's
            // first-occurrence order.
            this.softRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(addedSoftRules)));
            return this;
        }

        public Builder addHardRules(AnnotationRule... addedHardRules) {
            this.hardRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(addedHardRules)));
            return this;
        }

        public Builder setModifier(ModifierOrAnnotationTypeInfo modifier) {
            this.modifier = modifier;
            return this;
        }
    }
}
