/*
 * Creates the two kinds of TypeReference. One wraps a type given up front. The other looks its
 * type up through a SymbolResolver on resolve and then caches it. The lookup is captured as a
 * lambda over either the TypeRef or the dotted names, so both factory forms share one class.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Factories for {@link TypeReference}s.
 */
public final class TypeReferences {
    private TypeReferences() {
    }

    /**
     * The type may be null, for a reference to no type.
     */
    public static TypeReference createResolved(TypeInfo type) {
        return new ResolvedTypeReference(type);
    }

    public static TypeReference createResolvable(TypeRef ref) {
        return new ResolvableTypeReference(ref, (symbols, referencingType) -> symbols.lookupTypeInfo(referencingType, ref));
    }

    /**
     * A reference written as a dotted name rather than a type reference.
     */
    public static TypeReference createResolvable(List<Identifier> names) {
        // No TypeRef is kept for this form, so getRef returns null, the same as for a reference
        // created already resolved.
        return new ResolvableTypeReference(null, (symbols, referencingType) -> symbols.lookupTypeInfoIdentifiers(referencingType, names));
    }

    private static class ResolvedTypeReference implements TypeReference {
        private final TypeInfo type;

        ResolvedTypeReference(TypeInfo type) {
            this.type = type;
        }

        @Override
        public TypeInfo get() {
            return type;
        }

        /**
         * Both arguments are ignored, because the type was fixed when the reference was created.
         */
        @Override
        public TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType) {
            return type;
        }

        @Override
        public TypeRef getRef() {
            return null;
        }

        @Override
        public String toString() {
            return Objects.toString(type);
        }
    }

    private static class ResolvableTypeReference implements TypeReference {
        private final TypeRef ref;
        private final BiFunction<SymbolResolver, TypeInfo, TypeInfo> lookup;
        /**
         * Null until a resolve call whose lookup returns a type.
         */
        private TypeInfo type;

        ResolvableTypeReference(TypeRef ref, BiFunction<SymbolResolver, TypeInfo, TypeInfo> lookup) {
            this.ref = ref;
            this.lookup = lookup;
        }

        @Override
        public TypeInfo get() {
            return type;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType) {
            // A null lookup result is not kept, so later resolve calls run the lookup again until
            // it returns a type.
            if (type == null) {
                type = lookup.apply(symbols, referencingType);
            }
            return type;
        }

        @Override
        public TypeRef getRef() {
            return ref;
        }

        @Override
        public String toString() {
            // Prints the cached type rather than the source reference, so it prints "null" before
            // resolution.
            return Objects.toString(type);
        }
    }
}
