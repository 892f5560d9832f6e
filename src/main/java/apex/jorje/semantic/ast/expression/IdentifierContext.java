package apex.jorje.semantic.ast.expression;

/**
 * What came before an identifier in a dotted name: nothing, an object value, or a type name (so
 * the identifier is reached statically).
 */
public enum IdentifierContext {
    NONE,
    OBJECT,
    /**
     * Reached through a type name, as in a static member access.
     */
    STATIC
}
