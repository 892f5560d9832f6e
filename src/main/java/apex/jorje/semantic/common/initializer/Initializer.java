package apex.jorje.semantic.common.initializer;

/**
 * Produces a value from an input, typically the part of a type (its fields, methods or parents)
 * built from the type itself on first use.
 *
 * @param <T> the value produced
 * @param <I> the input it is produced from
 */
@FunctionalInterface
public interface Initializer<T, I> {
    /**
     * Each call may build a fresh value; wrap with Initializers.memoize to build only once.
     */
    T get(I init);
}
