/*
 * Models an annotation type, assembled through a builder. The builder collects the annotation's
 * properties keyed by name, a rule group, and a bytecode-visibility flag. build() then fills in
 * the bytecode name, basic type and unit type before it constructs the instance. The instance
 * hands both type visitors and modifier-or-annotation visitors to their visit overload for this
 * class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StandardAnnotationTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {

    private final Map<String, AnnotationProperty> properties;
    /**
     * Holds the rule group as a supplier. The builder sets no default, so setRuleGroup must be
     * called before getRuleGroup is used.
     */
    private final Supplier<AnnotationRuleGroup> ruleGroup;
    /**
     * Defaults to true in the builder unless setBytecodeVisible(false) is called.
     */
    private final boolean bytecodeVisible;

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
        this.properties = builder.properties;
        this.ruleGroup = builder.ruleGroup;
        this.bytecodeVisible = builder.bytecodeVisible;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return properties;
    }

    @Override
    public AnnotationRuleGroup getRuleGroup() {
        // Every setter path wraps the supplier in Suppliers.memoize. The first call computes the
        // group and later calls return the cached one.
        return ruleGroup.get();
    }

    @Override
    public boolean isBytecodeVisible() {
        return bytecodeVisible;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {

        private Map<String, AnnotationProperty> properties;
        private Supplier<AnnotationRuleGroup> ruleGroup;
        private boolean bytecodeVisible;

        private Builder() {
            // Without a call to setProperties, the type reports an empty property map rather than
            // null.
            this.properties = Collections.emptyMap();
            this.bytecodeVisible = true;
        }

        @Override
        public StandardAnnotationTypeInfo build() {
            // we know this is an annotation
            setBytecodeName(MoreObjects.firstNonNull(getBytecodeName(), getApexName()));
            setBasicType(BasicType.ANNOTATION);
            setUnitType(UnitType.ANNOTATION);
            setResolvedDefaults();

            return new StandardAnnotationTypeInfo(this);
        }

        public Builder setProperties(AnnotationProperty... properties) {
            return setProperties(Arrays.asList(properties));
        }

        /**
         * Builds a fresh case-insensitive map keyed by each property's name, replacing any map
         * from an earlier call.
         */
        public Builder setProperties(List<AnnotationProperty> properties) {
            CaseInsensitiveMap.Builder<AnnotationProperty> builder = CaseInsensitiveMap.builder();
            for (AnnotationProperty property : properties) {
                builder.put(property.getName(), property);
            }
            this.properties = builder.build();
            return this;
        }

        public Builder setRuleGroup(Supplier<AnnotationRuleGroup> ruleGroup) {
            // Memoizing defers the supplier's work until the first getRuleGroup call and runs it
            // at most once for this type.
            this.ruleGroup = Suppliers.memoize(ruleGroup);
            return this;
        }

        public Builder setRuleGroup(AnnotationRuleGroup ruleGroup) {
            // A fixed instance is routed through the supplier overload, so both setters store the
            // same kind of value.
            return setRuleGroup(Suppliers.ofInstance(ruleGroup));
        }

        public Builder setBytecodeVisible(boolean bytecodeVisible) {
            this.bytecodeVisible = bytecodeVisible;
            return this;
        }
    }
}
