package apex.jorje.semantic.symbol.type;

/**
 * A class, interface or enum type, whether compiled from source or built in.
 */
public interface StandardTypeInfo extends TypeInfo {
}
