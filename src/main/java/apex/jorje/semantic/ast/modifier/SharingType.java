package apex.jorje.semantic.ast.modifier;

/**
 * The sharing mode code runs in: with sharing, without sharing, or that of its caller.
 */
public enum SharingType {
    WITH,
    WITHOUT,
    /**
     * This is the result when no type in the enclosing chain has a sharing modifier.
     */
    INHERIT
}
