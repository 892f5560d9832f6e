package apex.jorje.services.exception;

/**
 * Wraps a checked exception that cannot be recovered from where it occurs.
 */
public class UnhandledException extends RuntimeException {
    /**
     * Unchecked, so it can cross methods that declare no checked exceptions.
     */
    public UnhandledException(String message, Throwable cause) {
        super(message, cause);
    }
}
