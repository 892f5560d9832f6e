package apex.jorje.semantic.symbol.member.method;

/**
 * The JVM invoke instruction a method call is emitted with.
 */
public enum InvocationType {
    STATIC,
    VIRTUAL,
    /**
     * SPECIAL matches invokespecial, the JVM form used for constructors and super calls.
     */
    SPECIAL
}
