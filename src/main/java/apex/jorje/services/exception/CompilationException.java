package apex.jorje.services.exception;

import apex.jorje.data.Loc;

/**
 * An error found while compiling a source file, with the place it was found at.
 */
public abstract class CompilationException extends RuntimeException {
    protected CompilationException(String message) {
        super(message);
    }

    protected CompilationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error text alone, without the location.
     */
    public abstract String getError();

    /**
     * Can be a synthetic location when the error has no place in the source, as for an
     * InternalException.
     */
    public abstract Loc getLoc();
}
