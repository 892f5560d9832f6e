package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Queries on generic types, declared or reified.
 */
public class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {
    }

    /**
     * A type is generic when it has type arguments, whether placeholders of its declaration or
     * bound types.
     */
    public static boolean isGenericType(TypeInfo type) {
        // Both a declaration carrying placeholders such as T and a reified type such as
        // List<Integer> count; a type with no arguments does not.
        return !type.getTypeArguments().isEmpty();
    }

    /**
     * The generic declaration a reified type comes from, e.g. List for List&lt;Integer&gt;; any
     * other type is its own root.
     */
    public static TypeInfo getRootType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                // A type that is not a GenericTypeInfo is returned unchanged.
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                return type.getRootUnreifiedType();
            }
        });
    }

    /**
     * Throws for any type that is not a {@link GenericTypeInfo}.
     */
    public static GenericTypeInfo asGenericType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<GenericTypeInfo>() {
            @Override
            protected GenericTypeInfo _default(TypeInfo type) {
                // Callers must already know the type is a GenericTypeInfo; every other kind of
                // type ends here.
                throw new UnexpectedCodePathException();
            }

            @Override
            public GenericTypeInfo visit(GenericTypeInfo type) {
                return type;
            }
        });
    }

    /**
     * User code may declare type parameters only where the org allows it; trusted code always may.
     */
    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, CodeUnitDetails details) {
        // Either condition alone is enough.
        return hasApexParameterizedTypes || details.isTrusted();
    }
}
