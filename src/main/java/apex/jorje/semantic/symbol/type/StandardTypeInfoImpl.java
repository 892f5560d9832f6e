package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The plain {@link StandardTypeInfo}: user classes, interfaces, enums, triggers and anonymous
 * blocks, and built-in types with no behaviour of their own.
 */
public class StandardTypeInfoImpl extends AbstractTypeInfo implements StandardTypeInfo {

    private StandardTypeInfoImpl(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This picks the visitor overload for this class, so a visitor handles every plain class,
     * interface, enum, trigger and anonymous block in one place.
     */
    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, StandardTypeInfoImpl> {
        private Builder() {
        }

        @Override
        public StandardTypeInfoImpl build() {
            return new StandardTypeInfoImpl(this);
        }
    }
}
