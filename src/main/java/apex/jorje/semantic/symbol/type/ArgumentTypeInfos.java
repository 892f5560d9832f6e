package apex.jorje.semantic.symbol.type;

/**
 * The type parameters used by the built-in generic types and their methods.
 */
public final class ArgumentTypeInfos {
    /**
     * Each type parameter is one shared constant, created once when this class loads.
     */
    public static final TypeInfo T = ArgumentTypeInfo.create("T");
    public static final TypeInfo U = ArgumentTypeInfo.create("U");
    public static final TypeInfo K = ArgumentTypeInfo.create("K");
    public static final TypeInfo V = ArgumentTypeInfo.create("V");

    private ArgumentTypeInfos() {
    }
}
