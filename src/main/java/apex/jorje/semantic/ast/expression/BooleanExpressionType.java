package apex.jorje.semantic.ast.expression;

/**
 * The kind of a boolean expression: a comparison of two operands, or a short-circuit and/or.
 */
public enum BooleanExpressionType {
    /**
     * Any operator other than && and ||.
     */
    COMPARISON,
    AND,
    OR
}
