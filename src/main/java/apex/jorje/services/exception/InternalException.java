package apex.jorje.services.exception;

import apex.jorje.data.Loc;

/**
 * A fault of the compiler itself rather than of the source, recorded with the other errors so
 * compilation can go on. It has no source location.
 */
public class InternalException extends CompilationException {
    private final String error;

    private InternalException(String error, String detail, Throwable cause) {
        // The exception message joins both parts, so error "a" with detail "b" gives "a: b", while
        // getError returns "a" alone.
        super(error + ": " + detail, cause);
        this.error = error;
    }

    public static InternalException create(String error, String detail) {
        return new InternalException(error, detail, null);
    }

    public static InternalException create(String error, String detail, Throwable cause) {
        return new InternalException(error, detail, cause);
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public Loc getLoc() {
        // Always synthetic, whatever the error.
        return Loc._SyntheticLoc();
    }
}
