package apex.jorje.semantic.common;

/**
 * The outcome of a lookup or check: a value, an error message, or neither.
 */
public final class Result<T> {
    /**
     * Shared by none() for every T. It holds neither a value nor an error, so get() on it returns
     * null whatever T is.
     */
    private static final Result<?> NONE = new Result<>(null, null);

    private final T value;
    private final String error;

    /**
     * of(null) and error(null) behave like none(): they carry no value and no error, and
     * hasResult() is false.
     */
    private Result(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> of(T value) {
        return new Result<>(value, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> none() {
        return (Result<T>) NONE;
    }

    public static <T> Result<T> error(String error) {
        return new Result<>(null, error);
    }

    /**
     * The value, or null when there is none.
     */
    public T get() {
        return value;
    }

    /**
     * The error message, or null when there is none.
     */
    public String getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Ignores the error, so an error result is both absent and hasError.
     */
    public boolean absent() {
        return value == null;
    }

    /**
     * For results that can only fail through a fault of the compiler, such as building the
     * built-in method tables.
     *
     * @throws IllegalStateException with the error message, if there is an error.
     */
    public void throwIfError() {
        if (hasError()) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * True for a value or an error, false only for {@link #none()}.
     */
    public boolean hasResult() {
        return isPresent() || hasError();
    }
}
