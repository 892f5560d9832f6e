package apex.jorje.semantic.common;

/**
 * Results of checks that produce no value: success or an error message.
 */
public final class VoidResult {
    /**
     * One shared instance serves every success, so of() allocates nothing.
     */
    private static final Result<Void> SUCCESS = Result.none();

    private VoidResult() {
    }

    public static Result<Void> of() {
        return SUCCESS;
    }

    public static Result<Void> error(String error) {
        return Result.error(error);
    }
}
