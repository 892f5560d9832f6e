package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Queries on List, Set and Map types, raw or reified; the kind is read from the basic type, which
 * a reified type takes from its generic declaration.
 */
public class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    public static boolean isList(TypeInfo type) {
        // A reified type takes its basic type from its declaration, so both List and List<Integer>
        // match.
        return type.getBasicType() == BasicType.LIST;
    }

    public static boolean isSet(TypeInfo type) {
        return type.getBasicType() == BasicType.SET;
    }

    public static boolean isMap(TypeInfo type) {
        return type.getBasicType() == BasicType.MAP;
    }

    /**
     * Lists and sets; maps are not collections.
     */
    public static boolean isCollection(TypeInfo type) {
        return isList(type) || isSet(type);
    }

    public static boolean isMapOrCollection(TypeInfo type) {
        return isCollection(type) || isMap(type);
    }

    /**
     * The element type of a list or set, a type parameter for the raw type. Any other generic of
     * one type argument, such as Iterable&lt;T&gt;, has that argument as its element type.
     */
    public static TypeInfo getElementType(TypeInfo type) {
        // Only the argument count is asserted, and only with assertions on. Without them, a type
        // with no arguments throws on get(0).
        assert type.getTypeArguments().size() == 1 : "not a collection: " + type;
        return type.getTypeArguments().get(0);
    }

    public static TypeInfo getKeyType(TypeInfo type) {
        assert isMap(type) : "not a map: " + type;
        // The key is argument 0 and the value is argument 1, e.g. String and Integer for
        // Map<String,Integer>.
        return type.getTypeArguments().get(0);
    }

    public static TypeInfo getValueType(TypeInfo type) {
        assert isMap(type) : "not a map: " + type;
        return type.getTypeArguments().get(1);
    }
}
