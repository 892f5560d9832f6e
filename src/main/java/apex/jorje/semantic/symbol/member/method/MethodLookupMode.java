package apex.jorje.semantic.symbol.member.method;

/**
 * Which part of a method table an approximate lookup searches.
 */
public enum MethodLookupMode {
    /**
     * MultipleMethodTable searches one table for CONSTRUCTORS and INSTANCE, and the other for
     * STATICS.
     */
    CONSTRUCTORS,
    STATICS,
    INSTANCE
}
