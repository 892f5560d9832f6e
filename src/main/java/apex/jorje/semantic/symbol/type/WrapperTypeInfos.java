package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ListIteratorMethods;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.ListIterator;

/**
 * Built-in types that wrap a runtime Java class. They are kept out of {@link TypeInfos}, so no
 * Apex name resolves to them; they are only reached as the types of built-in members.
 * TypeInfoTables collects every public static field here by bytecode name.
 */
public final class WrapperTypeInfos {

    /**
     * The iterator returned by iterator() on lists and sets; generic over T and an Iterator. Its
     * basic type is that of a list, so its element type counts as a list's does.
     */
    public static final WrapperTypeInfo SYSTEM_LIST_ITERATOR = StandardWrapperTypeInfo.builder()
            .setJavaType(ListIterator.class)
            .setTypeArguments(ArgumentTypeInfos.T)
            .setApexName("System.ListIterator")
            .setBytecodeName("com/salesforce/api/fast/ListIterator")
            .setNamespace(Namespaces.SYSTEM)
            .setUnitType(UnitType.CLASS)
            .setBasicType(BasicType.LIST)
            .setModifiers(ModifierGroups.GLOBAL_FINAL)
            .setParents(null, InternalTypeInfos.SYSTEM_ITERATOR)
            .setMethods(ListIteratorMethods.METHODS)
            .buildResolved();

    /**
     * This is a holder of constants only; TypeInfoTables reads its public static fields.
     */
    private WrapperTypeInfos() {
    }

    /**
     * Private, so the constants declared in this class are the only instances.
     */
    private static final class StandardWrapperTypeInfo extends AbstractTypeInfo implements WrapperTypeInfo {
        private final Class<?> javaType;
        private final List<TypeInfo> typeArguments;

        private StandardWrapperTypeInfo(Builder builder) {
            super(builder);
            this.javaType = builder.javaType;
            this.typeArguments = builder.typeArguments;
        }

        static Builder builder() {
            return new Builder();
        }

        @Override
        public Class<?> getJavaType() {
            return javaType;
        }

        @Override
        public List<TypeInfo> getTypeArguments() {
            return typeArguments;
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }

        static final class Builder extends AbstractTypeInfo.Builder<Builder, StandardWrapperTypeInfo> {
            private Class<?> javaType;
            /**
             * Empty by default, so a wrapper never given type arguments is not generic to
             * isGenericType.
             */
            private List<TypeInfo> typeArguments = ImmutableList.of();

            /**
             * This may be left null, in which case equivalence falls back to the bytecode name.
             */
            Builder setJavaType(Class<?> javaType) {
                this.javaType = javaType;
                return this;
            }

            Builder setTypeArguments(TypeInfo... typeArguments) {
                // copyOf makes an immutable copy independent of the array, and it rejects null
                // elements.
                this.typeArguments = ImmutableList.copyOf(typeArguments);
                return this;
            }

            @Override
            public StandardWrapperTypeInfo build() {
                // Nothing is derived or checked; every property is taken as set on the builder.
                return new StandardWrapperTypeInfo(this);
            }
        }
    }
}
