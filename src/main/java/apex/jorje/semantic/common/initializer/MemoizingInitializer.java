/*
 * Wraps an initializer so its result is computed once and then shared. The first get runs the
 * delegate under a lock; later calls return the cached value and ignore their argument.
 */
package apex.jorje.semantic.common.initializer;

class MemoizingInitializer<T, I> implements Initializer<T, I> {
    private Initializer<T, I> initializer;

    private volatile boolean initialized;

    private T value;

    MemoizingInitializer(Initializer<T, I> initializer) {
        assert initializer != null;
        this.initializer = initializer;
    }

    @Override
    public T get(I init) {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    value = initializer.get(init);
                    // The volatile flag is set only after value is stored, so an unlocked reader
                    // that sees true also sees value. The delegate is dropped afterward.
                    initialized = true;
                    initializer = null;
                }
            }
        }

        return value;
    }
}
