package apex.jorje.semantic.common.initializer;

/**
 * Factories for {@link Initializer}s.
 */
public final class Initializers {
    private Initializers() {
    }

    /**
     * Always returns instance, whatever the input.
     */
    public static <T, I> Initializer<T, I> ofInstance(T instance) {
        // The input is ignored, so every caller gets this same instance.
        return init -> instance;
    }

    /**
     * Runs initializer once, on the first call, and returns that value from then on.
     */
    public static <T, I> Initializer<T, I> memoize(Initializer<T, I> initializer) {
        // Only the first call's input decides the value; later inputs are ignored.
        return new MemoizingInitializer<>(initializer);
    }
}
