package apex.jorje.semantic.ast.expression;

/**
 * How a name is used where it appears: read, written, or as the receiver path of a method call.
 */
public enum ReferenceType {
    LOAD,
    STORE,
    METHOD
}
