/*
 * Property symbol for trigger bodies. It holds the same pair as the class-level property symbol,
 * an accessor descriptor and a backing field, on top of the common field state from
 * AbstractFieldInfo. It differs in dispatch: accept selects the TriggerPropertyInfo overload,
 * while the member kind is still PROPERTY.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property declared in a trigger body; like trigger fields, it lives on the running trigger
 * instance.
 */
public class TriggerPropertyInfo extends AbstractFieldInfo implements PropertyInfo {
    private final PropertyDescriptor property;
    private final Field underlyingField;

    private TriggerPropertyInfo(Builder builder) {
        super(builder);
        // Copied after super into final fields, so they stay fixed for the life of the symbol. A
        // value never set on the builder stays null here.
        this.property = builder.property;
        this.underlyingField = builder.underlyingField;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public PropertyDescriptor getProperty() {
        return property;
    }

    @Override
    public Field getUnderlyingField() {
        return underlyingField;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Selects the trigger property overload, so visitors can treat it apart from class
        // properties even though getMemberType gives the same answer.
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerPropertyInfo> {
        private PropertyDescriptor property;
        private Field underlyingField;

        private Builder() {
        }

        public Builder setProperty(PropertyDescriptor property) {
            this.property = property;
            return this;
        }

        public Builder setUnderlyingField(Field underlyingField) {
            // Chainable; if never called, getUnderlyingField returns null.
            this.underlyingField = underlyingField;
            return this;
        }

        @Override
        protected TriggerPropertyInfo creator() {
            return new TriggerPropertyInfo(this);
        }
    }
}
