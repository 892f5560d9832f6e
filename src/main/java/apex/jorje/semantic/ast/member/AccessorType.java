package apex.jorje.semantic.ast.member;

/**
 * The two accessors of a property.
 */
public enum AccessorType {
    GETTER,
    SETTER
}
