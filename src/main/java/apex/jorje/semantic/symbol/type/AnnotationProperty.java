/*
 * Describes one annotation property: its name, whether it is required, its value type, a default
 * that may depend on a Version, and a group of rules. Properties are built through a
 * package-private builder whose build checks, when assertions are enabled, that every rule allows
 * the chosen type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRule;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.services.Version;

/**
 * Describes a specific property of an annotation, and the rules it must follow.
 * <p>
 * Each property is defined by using the {@link Builder} object contained within this class.
 */
public class AnnotationProperty {
    private final String name;
    private final boolean required;
    /**
     * Held as an Initializer keyed by Version, so a default can vary by version; it stays null
     * when no default is set.
     */
    private final Initializer<Object, Version> defaultValue;
    private final Type type;
    private final AnnotationPropertyRuleGroup rules;

    private AnnotationProperty(final Builder builder) {
        this.name = builder.name;
        this.required = builder.required;
        this.defaultValue = builder.defaultValue;
        this.type = builder.type;
        this.rules = builder.rules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public Type getType() {
        return type;
    }

    public Initializer<Object, Version> getDefaultValue() {
        return defaultValue;
    }

    public AnnotationPropertyRuleGroup getRules() {
        return rules;
    }

    public enum Type {
        BOOLEAN,
        INTEGER,
        STRING
    }

    static class Builder {

        private String name;
        private boolean required;
        private Type type;
        private Initializer<Object, Version> defaultValue;
        private AnnotationPropertyRuleGroup rules;


        /**
         * setName resets the type to STRING and the rules to NONE, so it must be called before
         * setType or setRules, or their values are lost.
         */
        Builder setName(final String name) {
            this.name = name;

            // By default, all annotation values are a string
            this.type = Type.STRING;

            // by default, no rule group
            this.rules = AnnotationPropertyRuleGroup.NONE;
            return this;
        }

        Builder setRequired() {
            this.required = true;
            return this;
        }

        Builder setType(final Type type) {
            this.type = type;
            return this;
        }

        /**
         * Wraps a fixed value, so the default reads the same for every version.
         */
        Builder defaultValue(final Object defaultValue) {
            this.defaultValue = Initializers.ofInstance(defaultValue);
            return this;
        }

        Builder defaultValue(final Initializer<Object, Version> defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        Builder setRules(final AnnotationPropertyRuleGroup rules) {
            this.rules = rules;
            return this;
        }

        /**
         * Uses &= so every rule is checked; the result is false if any rule's allowed types lack
         * this property's type, e.g. an INTEGER property with a rule allowing only STRING fails.
         */
        private boolean assertRules() {
            boolean validRules = true;
            for (AnnotationPropertyRule rule : rules.getRules()) {
                validRules &= rule.getAllowedTypes().contains(type);
            }
            return validRules;
        }

        AnnotationProperty build() {
            // Runs only with assertions enabled; a failed check then throws AssertionError with
            // this message instead of building.
            assert assertRules() : "Invalid rule type";
            return new AnnotationProperty(this);
        }
    }
}
