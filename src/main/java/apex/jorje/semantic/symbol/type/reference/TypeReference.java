package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A type that is either known already or is resolved later from a reference in the source.
 */
public interface TypeReference {
    /**
     * The type; null for a reference that has not been resolved yet.
     */
    TypeInfo get();

    /**
     * Resolves the reference on the first call, from the referencing type; later calls return the
     * same type.
     */
    TypeInfo resolve(SymbolResolver symbols, TypeInfo referencingType);

    /**
     * The source reference, or null when the type was given directly.
     */
    TypeRef getRef();
}
