/*
 * Factory methods for the individual property rules that AnnotationPropertyRuleGroup runs:
 * inclusive integer bounds, membership of a string in an allowed set, API version validity, a
 * minimum version, and org-permission gates on a whole property or on one string value. A failing
 * rule marks the parameter invalid in the context's error set with a localized label naming the
 * property and annotation type; a passing rule leaves the context alone. getAllowedTypes says
 * which property value types a rule applies to: string and integer rules fix one type, while
 * version and permission rules accept every type.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public final class AnnotationPropertyRules {
    private AnnotationPropertyRules() {
    }

    public static AnnotationPropertyRule lessThanOrEqual(int value) {
        return new LessThanOrEqual(value);
    }

    public static AnnotationPropertyRule greaterThanOrEqual(int value) {
        return new GreaterThanOrEqual(value);
    }

    public static AnnotationPropertyRule validStrings(Set<String> strings) {
        return new ValidStrings(CaseInsensitiveSet.builder().addAll(strings).build());
    }

    public static AnnotationPropertyRule permGuardedString(
        String permGuardedValue, PlaceholderOrgPerm orgPerm) {
        return new PermGuardedString(permGuardedValue, orgPerm);
    }

    public static AnnotationPropertyRule permGuarded(PlaceholderOrgPerm orgPerm) {
        return new PermGuardedProperty(orgPerm);
    }

    public static AnnotationPropertyRule minVersion(Version version) {
        return new MinVersion(version);
    }

    private static class MinVersion implements AnnotationPropertyRule {
        private final Version version;

        private MinVersion(Version version) {
            this.version = version;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            // Builds a fresh immutable copy of every Type constant on each call, so this rule
            // applies to properties of any type.
            return ImmutableSet.copyOf(AnnotationProperty.Type.values());
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            Version current = context.getVersion();
            // Only parameters with a real source location are checked, so a parameter whose
            // location is not real passes on any version; the message carries the required version
            // in external form.
            if (Location.isReal(parameter.getLoc())
                && !current.isGreaterThanOrEqual(version)) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.min.version",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType(),
                        version.toExternal()
                    )
                );
            }
        }
    }

    public static AnnotationPropertyRule validApiVersion() {
        return new ValidApiVersion();
    }

    private static class PermGuardedProperty implements AnnotationPropertyRule {
        private final PlaceholderOrgPerm orgPerm;

        private PermGuardedProperty(PlaceholderOrgPerm orgPerm) {
            this.orgPerm = orgPerm;
        }

        @Override
        public Set<AnnotationProperty.Type> getAllowedTypes() {
            return ImmutableSet.copyOf(AnnotationProperty.Type.values());
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            // When the org holds orgPerm the property passes everywhere; without it, the property
            // is rejected only where it has a real source location.
            if (!context.getSymbols().getAccessEvaluator().hasPermission(orgPerm)
                && Location.isReal(parameter.getLoc())) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.not.supported",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType()
                    )
                );
            }
        }
    }

    private static abstract class StringRule implements AnnotationPropertyRule {
        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            // Final, so no string rule can widen itself beyond STRING properties.
            return Collections.singleton(AnnotationProperty.Type.STRING);
        }
    }

    private static class ValidStrings extends StringRule {
        private final Set<String> values;

        private ValidStrings(Set<String> values) {
            this.values = values;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            String actual = parameter.getStringValue();
            // Any value outside the allowed set marks the parameter invalid, and the rejected
            // value is echoed in the message.
            if (!values.contains(actual)) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.bad.string.value",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType(),
                        actual
                    )
                );
            }
        }
    }

    private static class PermGuardedString extends StringRule {
        private final String value;
        private final PlaceholderOrgPerm orgPerm;

        public PermGuardedString(String value, PlaceholderOrgPerm orgPerm) {
            this.value = value;
            this.orgPerm = orgPerm;
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            String actual = parameter.getStringValue();
            // Rejects only the one guarded value, compared ignoring case, and only when the org
            // lacks orgPerm. Example: with guarded value "Beta" and the permission missing, "beta"
            // is rejected while "Stable" passes.
            if (!context.getSymbols().getAccessEvaluator().hasPermission(orgPerm)
                && value.equalsIgnoreCase(actual)) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.invalid.perm.value",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType(),
                        actual
                    )
                );
            }
        }
    }

    private static abstract class IntegerRule implements AnnotationPropertyRule {
        /**
         * Bound that subclasses compare the parameter's integer value against; both comparisons
         * treat it as inclusive.
         */
        private final int value;

        private IntegerRule(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            return Collections.singleton(AnnotationProperty.Type.INTEGER);
        }
    }

    private static class ValidApiVersion implements AnnotationPropertyRule {
        @Override
        public final Set<AnnotationProperty.Type> getAllowedTypes() {
            // Same INTEGER restriction as IntegerRule, declared directly because this rule carries
            // no bound.
            return Collections.singleton(AnnotationProperty.Type.INTEGER);
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();
            // Validity depends only on whether Version.fromInternal throws
            // IllegalArgumentException for the number; the returned Version is discarded, and
            // other exception types propagate out of validate.
            try {
                Version.fromInternal(actual);
            } catch (IllegalArgumentException x) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.invalid.api.version",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType(),
                        actual)
                );
            }
        }
    }

    private static class LessThanOrEqual extends IntegerRule {

        private LessThanOrEqual(int value) {
            super(value);
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();
            // Inclusive upper bound: with a bound of 10, an actual of 10 passes and 11 is
            // rejected; the message gives both bound and actual value.
            if (actual > getValue()) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.less.than.or.equal",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType(),
                        getValue(),
                        actual
                    )
                );
            }
        }

    }

    private static class GreaterThanOrEqual extends IntegerRule {

        private GreaterThanOrEqual(int value) {
            super(value);
        }

        @Override
        public void validate(AnnotationContext context, AnnotationParameter parameter) {
            int actual = parameter.getIntegerValue();
            // Inclusive lower bound: with a bound of 1, an actual of 1 passes and 0 is rejected.
            if (actual < getValue()) {
                context.getErrors().markInvalid(
                    parameter,
                    I18nSupport.getLabel(
                        "annotation.property.greater.than.or.equal",
                        parameter.getProperty().getName(),
                        parameter.getAnnotationType(),
                        getValue(),
                        actual
                    )
                );
            }
        }

    }
}
