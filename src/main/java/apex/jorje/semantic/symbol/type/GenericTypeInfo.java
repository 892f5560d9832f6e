/*
 * Holds a type with type arguments, such as a reified collection or generic class, together with
 * its unreified declaration and the root of that declaration chain. The Builder has three build
 * paths. build decides resolution from argument count and nesting depth, buildResolved only
 * asserts those conditions, and buildUnresolved forces the unresolved state. Whenever an unreified
 * type is given, the builder copies its unit type, basic type, namespace, modifiers and enclosing
 * type, and supplies fields, parents and methods through memoized reified initializers. Apex and
 * bytecode names are built from the root type and the arguments.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * Contains the generic information for a specific representation of a type.
 * {@code unreifiedType} is the generic type's declaration, i.e. {@code Set<T>}
 * or {@code MyClass<T,U>}. <br/>
 * {@code typeArguments} are the type parameters for this instance, i.e. here's
 * a set of {@code String} or {@code MyClass<Integer>}.
 */
public class GenericTypeInfo extends AbstractTypeInfo {

    /**
     * Nesting limit compared with GenericTypeInfoDepthCalculator. In build, a type whose arguments
     * nest deeper than 5 levels is left unresolved.
     */
    public static final Integer MAX_SIZE = 5;

    private final List<TypeInfo> typeArguments;
    private final TypeInfo unreifiedType;
    private final TypeInfo rootUnreifiedType;

    private GenericTypeInfo(Builder builder) {
        super(builder);
        typeArguments = builder.typeArguments;
        unreifiedType = builder.unreifiedType;
        // With no unreified type, the instance is its own root. Otherwise the root comes from
        // GenericTypeInfoUtil.getRootType of the unreified type.
        rootUnreifiedType = unreifiedType == null ? this : GenericTypeInfoUtil.getRootType(unreifiedType);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    public TypeInfo getRootUnreifiedType() {
        return rootUnreifiedType;
    }

    public TypeInfo getUnreifiedType() {
        return unreifiedType;
    }

    /**
     * Stops at the first argument the visitor rejects and returns false. An empty argument list
     * returns true.
     */
    public boolean acceptArguments(TypeInfoVisitor<Boolean> visitor) {
        for (final TypeInfo type : getTypeArguments()) {
            if (!type.accept(visitor)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {
        private TypeInfo unreifiedType;
        /**
         * Defaults to empty; build and buildResolved assert that a non-empty list has been set.
         */
        private List<TypeInfo> typeArguments = Collections.emptyList();

        private Builder() {
            super();
        }

        public Builder setUnreifiedType(TypeInfo unreifiedType) {
            this.unreifiedType = unreifiedType;
            return this;
        }

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            // ImmutableList.copyOf copies the array, so later changes to the caller's array do not
            // reach the builder.
            return setTypeArguments(ImmutableList.copyOf(typeArguments));
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            // Collections.unmodifiableList is a view, not a copy, so later changes the caller
            // makes to this list stay visible.
            this.typeArguments = Collections.unmodifiableList(typeArguments);
            return this;
        }

        /**
         * Names and copied state are set only when unreifiedType is present; otherwise
         * setResolvedDefaults fills them in. In both cases the result is marked unresolved.
         */
        public GenericTypeInfo buildUnresolved() {
            if (unreifiedType != null) {
                setApexBytecodeName();
                cloneUnreifiedType();
            } else {
                setResolvedDefaults();
            }
            setResolved(false);
            return new GenericTypeInfo(this);
        }

        @Override
        public GenericTypeInfo build() {
            assert getApexName() != null || unreifiedType != null : "you must set either apexName or unreifiedType";
            assert !typeArguments.isEmpty() : "generic types must have at least one type parameter";

            setApexBytecodeName();

            // Except for maps and collections, the bytecode method name is taken from the
            // unreified type.
            if (unreifiedType != null && !CollectionTypeInfoUtil.isMapOrCollection(unreifiedType)) {
                setBytecodeMethodName(unreifiedType.getBytecodeMethodName());
            }

            if (unreifiedType != null) {
                cloneUnreifiedType();
                // Example: with an unreified Map<K,V>, Map<String, Set<Integer>> has 2 arguments
                // matching 2 parameters and depth 2 ≤ 5, so it is resolved. One argument, or a
                // depth of 6, leaves it unresolved. With no unreifiedType, setResolved is not
                // called here, and the builder's existing state stands.
                boolean isResolved =
                        typeArguments.size() == unreifiedType.getTypeArguments().size() &&
                        GenericTypeInfoDepthCalculator.calculate(typeArguments) <= MAX_SIZE;
                setResolved(isResolved);
            }
            return new GenericTypeInfo(this);
        }

        @Override
        public GenericTypeInfo buildResolved() {
            assert getApexName() != null || unreifiedType != null : "you must set either apexName or unreifiedType";
            assert !typeArguments.isEmpty() : "generic types must have at least one type parameter";
            // These checks run only when assertions are enabled. Otherwise a mismatched count or
            // an excessive depth is built as resolved without complaint.
            assert unreifiedType == null || typeArguments.size() == unreifiedType.getTypeArguments().size();

            setApexBytecodeName();

            if (unreifiedType != null) {
                cloneUnreifiedType();
                assert GenericTypeInfoDepthCalculator.calculate(typeArguments) <= MAX_SIZE : "max depth hit";
            } else {
                setResolvedDefaults();
            }
            return new GenericTypeInfo(this);
        }

        /**
         * When there is no unreified type, the builder itself serves as the TypeNameProvider, so
         * its own name settings are combined with the arguments.
         */
        private void setApexBytecodeName() {
            TypeNameProvider type = unreifiedType == null ? this : GenericTypeInfoUtil.getRootType(unreifiedType);
            setApexName(TypeNameUtil.createApexName(type, typeArguments));
            setBytecodeName(TypeNameUtil.createBytecodeName(type, typeArguments));
        }

        /**
         * Requires unreifiedType to be non-null. Fields, parents and methods are not copied from
         * it but supplied through memoized reified initializers.
         */
        private void cloneUnreifiedType() {
            setUnitType(unreifiedType.getUnitType());
            setBasicType(unreifiedType.getBasicType());
            setNamespace(unreifiedType.getNamespace());
            setModifiers(unreifiedType.getModifiers());
            setEnclosingType(unreifiedType.getEnclosingType());

            setFields(Initializers.memoize(new ReifiedFieldsInitializer()));
            setParents(Initializers.memoize(new ReifiedParentsInitializer()));
            setMethods(Initializers.memoize(new ReifiedMethodsInitializer()));
        }
    }
}
