/*
 * Validates one annotation parameter against two ordered tiers of rules. Hard rules run first, and
 * validation stops as soon as the context's error set marks the parameter invalid; soft rules then
 * all run, whatever each of them finds. Groups are assembled through the nested builder, and the
 * group keeps the builder's read-only sets as they are. getRules exposes both tiers, hard rules
 * first, for callers that need to inspect them.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class AnnotationPropertyRuleGroup {
    // Soft rules are invoked only if all hard rules return valid.
    private final Set<AnnotationPropertyRule> softRules;
    private final Set<AnnotationPropertyRule> hardRules;

    /**
     * NONE has empty hard and soft sets, so validate on it does nothing and getRules yields
     * nothing.
     */
    public static final AnnotationPropertyRuleGroup NONE = builder().build();

    private AnnotationPropertyRuleGroup(Builder builder) {
        this.hardRules = builder.hardRules;
        this.softRules = builder.softRules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void validate(AnnotationContext context, AnnotationParameter annotationParameter) {
        for (AnnotationPropertyRule rule : hardRules) {
            rule.validate(context, annotationParameter);

            // The check comes after each hard rule, so a parameter already invalid on entry still
            // runs the first hard rule; with no hard rules the check never happens and the soft
            // rules run.
            if (context.getErrors().isInvalid(annotationParameter)) {
                return;
            }
        }

        for (AnnotationPropertyRule rule : softRules) {
            rule.validate(context, annotationParameter);
        }
    }

    public Iterable<AnnotationPropertyRule> getRules() {
        return Iterables.concat(hardRules, softRules);
    }

    public static class Builder {
        private Set<AnnotationPropertyRule> softRules = Collections.emptySet();
        private Set<AnnotationPropertyRule> hardRules = Collections.emptySet();

        private Builder() {
        }

        public Builder addHardRules(AnnotationPropertyRule... addHardRules) {
            // Each call replaces the earlier hard set, so calling twice keeps only the second
            // call's rules; the linked set drops duplicate rules and keeps argument order, which
            // is the order of validation.
            hardRules = Collections.unmodifiableSet(Sets.newLinkedHashSet(Arrays.asList(addHardRules)));
            return this;
        }

        public Builder addSoftRules(AnnotationPropertyRule... addSoftRules) {
            softRules = Collections.unmodifiableSet(Sets.newLinkedHashSet(Arrays.asList(addSoftRules)));
            return this;
        }

        public AnnotationPropertyRuleGroup build() {
            return new AnnotationPropertyRuleGroup(this);
        }
    }
}
