/*
 * Describes a type by its Apex name plus an optional list of type arguments, created only through
 * the nested fluent builder, whose parent class fills the shared fields. The constructor turns the
 * Apex name into a lowercase dotted path used for lookups, and visitors reach the instance through
 * accept.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InternalTypeInfo extends AbstractTypeInfo {
    private final List<String> lookupName;
    private final List<TypeInfo> typeArguments;

    private InternalTypeInfo(Builder builder) {
        super(builder);
        // Runs after super(builder) so the Apex name is already set; lowercasing and splitting on
        // dots turns "Foo.Bar" into ["foo", "bar"], kept as an immutable list.
        this.lookupName = ImmutableList.copyOf(Splitter.on(".").split(getApexName().toLowerCase()));
        this.typeArguments = builder.typeArguments;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public List<String> getLookupName() {
        return lookupName;
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, InternalTypeInfo> {
        /**
         * Defaults to an empty list so a type built without arguments reports none; the list
         * setter stores the given list itself, and the varargs form wraps the array with
         * Arrays.asList.
         */
        private List<TypeInfo> typeArguments = Collections.emptyList();

        private Builder() {
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            this.typeArguments = typeArguments;
            return this;
        }

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            return setTypeArguments(Arrays.asList(typeArguments));
        }

        @Override
        public InternalTypeInfo build() {
            return new InternalTypeInfo(this);
        }
    }
}
