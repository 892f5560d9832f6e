/*
 * Property symbol for classes. The builder collects the accessor descriptor and the backing field
 * alongside the inherited field state, and the private constructor copies both into final fields.
 * Visitors get the StandardPropertyInfo overload, and the member kind reports PROPERTY rather than
 * FIELD.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property declared in a class, interface or anonymous block.
 */
public class StandardPropertyInfo extends AbstractFieldInfo implements PropertyInfo {
    private final PropertyDescriptor property;
    private final Field underlyingField;

    private StandardPropertyInfo(Builder builder) {
        super(builder);
        // Read from the builder after super has taken the common state. Either value is null if
        // its builder setter was never called.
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
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardPropertyInfo> {
        private PropertyDescriptor property;
        private Field underlyingField;

        private Builder() {
        }

        /**
         * Chainable; if never called, getProperty returns null.
         */
        public Builder setProperty(PropertyDescriptor property) {
            this.property = property;
            return this;
        }

        public Builder setUnderlyingField(Field underlyingField) {
            this.underlyingField = underlyingField;
            return this;
        }

        @Override
        protected StandardPropertyInfo creator() {
            return new StandardPropertyInfo(this);
        }
    }
}
