package apex.jorje.semantic.exception;

/**
 * Thrown from a branch that the compiler's own invariants make unreachable, such as the default
 * of a switch over every enum value.
 */
public class UnexpectedCodePathException extends RuntimeException {
    /**
     * Reaching this means an invariant broke, so it is unchecked and not meant to be caught.
     */
    public UnexpectedCodePathException() {
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
