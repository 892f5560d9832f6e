package apex.jorje.semantic.symbol.member.method;

/**
 * Whether a statement or expression is an explicit this(...) or super(...) constructor call.
 */
public enum ConstructorCall {
    /**
     * NONE covers every statement or expression other than the two explicit constructor calls.
     */
    NONE,
    THIS,
    SUPER
}
