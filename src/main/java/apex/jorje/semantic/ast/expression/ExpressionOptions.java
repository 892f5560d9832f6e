package apex.jorje.semantic.ast.expression;

/**
 * Flags that a parent node sets on a child expression to change how the child validates or emits.
 */
public class ExpressionOptions {
    /**
     * Set on both sides of a compound or increment assignment, whose target is read and written.
     */
    public boolean isSpecialAssignment;

    /**
     * Set on the store of a declaration's initializer, the first store into the variable.
     */
    public boolean isInitialStore;

    /**
     * Set on the collection iterated by a for-each loop.
     */
    public boolean isListForEachStatement;
}
