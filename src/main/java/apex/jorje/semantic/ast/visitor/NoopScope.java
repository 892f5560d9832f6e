package apex.jorje.semantic.ast.visitor;

/**
 * A scope that tracks nothing, for visitors that need no state from the walk.
 */
public final class NoopScope extends Scope {
    private static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {
    }

    public static NoopScope get() {
        return INSTANCE;
    }
}
