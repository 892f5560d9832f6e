/*
 * Describes a field of an SObject type, built through a fluent Builder that adds a category, a
 * primary-key flag, a column flag and a store-validation callback to the common field settings.
 * validateStore runs the callback with this field as its second argument, so each field carries
 * its own rule for whether a store is accepted; by default every store is accepted. accept sends
 * visitors to the overload for this class.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.Member;

public class SObjectFieldInfo extends AbstractFieldInfo {
    /**
     * Default callback used when none is set: it ignores its arguments and returns true.
     */
    private static final ValidateStoreFunction NOOP = (validator, sobjectField, context) -> true;
    private final Category category;
    private final ValidateStoreFunction validateStoreFunction;
    private final boolean isColumnInfo;
    private final boolean isPrimaryKey;

    private SObjectFieldInfo(Builder builder) {
        super(builder);
        this.category = builder.category;
        this.validateStoreFunction = builder.validateStoreFunction;
        this.isColumnInfo = builder.isColumnInfo;
        this.isPrimaryKey = builder.isPrimaryKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    public enum Category {
        REGULAR,
        FOREIGN_KEY,
        AGGREGATE
    }

    public Category getCategory() {
        return category;
    }

    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }

    public boolean isColumnInfo() {
        return isColumnInfo;
    }

    /**
     * Callback behind validateStore, whose boolean result is returned unchanged to the caller.
     */
    public interface ValidateStoreFunction {
        boolean validate(VariableValidator validator,
                         SObjectFieldInfo sobjectField,
                         VariableVisitor.Context context);
    }

    public boolean validateStore(VariableValidator validator,
                                 VariableVisitor.Context context) {
        // Passes this field itself to the callback, so one shared function can decide per field
        // using its category or flags.
        return validateStoreFunction.validate(validator, this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    /**
     * Defaults are no category (null), not a primary key, column info true, and the accepting NOOP
     * callback. Each setter returns the builder for chaining, and creator copies the four values
     * into the new field through the private constructor.
     */
    public static class Builder extends AbstractFieldInfo.Builder<Builder, SObjectFieldInfo> {
        private Category category;
        private ValidateStoreFunction validateStoreFunction = NOOP;
        private boolean isColumnInfo = true;
        private boolean isPrimaryKey;

        private Builder() { }

        public Builder setCategory(Category category) {
            this.category = category;
            return this;
        }

        @SfdcCalled
        public Builder setPrimaryKey(boolean isPrimaryKey) {
            this.isPrimaryKey = isPrimaryKey;
            return this;
        }

        @SfdcCalled
        public Builder setValidateStoreFunction(ValidateStoreFunction validateStoreFunction) {
            this.validateStoreFunction = validateStoreFunction;
            return this;
        }

        public Builder setColumnInfo(boolean isColumnInfo) {
            this.isColumnInfo = isColumnInfo;
            return this;
        }

        @Override
        protected SObjectFieldInfo creator() {
            return new SObjectFieldInfo(this);
        }
    }
}
