package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Built-in value types such as Integer, String, Date, Id and the generic SObject, told apart by
 * their basic type.
 */
public class ScalarTypeInfo extends AbstractTypeInfo {

    private ScalarTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This dispatches to the visitor's ScalarTypeInfo overload, so visitors can tell scalars from
     * other type kinds without instanceof checks.
     */
    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ScalarTypeInfo> {
        private Builder() {
        }

        @Override
        public ScalarTypeInfo build() {
            return new ScalarTypeInfo(this);
        }
    }
}
