package apex.jorje.semantic.symbol.member.method;

/**
 * Where a method comes from. Only methods written in source are user defined; those get the
 * constructor preamble.
 */
public enum Generated {
    /**
     * Written by the user in source.
     */
    USER(true),
    /**
     * Written in source for the built-in Object and Exception types.
     */
    SYSTEM(true),
    /**
     * Provided by the runtime library.
     */
    BUILT_IN(false),
    /**
     * Made up by the compiler, such as a trigger's invoke method or an anonymous block's execute.
     */
    INTERNAL(false),
    ANONYMOUS(false),
    /**
     * Property accessors, reached through a proxy.
     */
    ANONYMOUS_PROXIED(false);

    /**
     * Only USER and SYSTEM are true, so SYSTEM methods also get the constructor preamble;
     * BUILT_IN, INTERNAL and both anonymous kinds do not.
     */
    public final boolean isUserDefined;

    Generated(boolean isUserDefined) {
        this.isUserDefined = isUserDefined;
    }
}
