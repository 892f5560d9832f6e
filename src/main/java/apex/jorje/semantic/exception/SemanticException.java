/*
 * A CompilationException carrying a location and a bare message. The superclass message is the
 * printed location, then ": ", then the error, while getError returns the message alone. Equality
 * and hashing use only loc and error, so two exceptions with the same location and text compare
 * equal.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Objects;

import java.util.List;

public class SemanticException extends CompilationException {
    private final Loc loc;
    private final String error;

    public SemanticException(Loc loc, String error) {
        // For printed location text L and error E, the exception message becomes "L: E".
        super(PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error);
        this.loc = loc;
        this.error = error;
    }

    /**
     * Maps each message to an exception at the same loc into an unmodifiable list sized to the
     * input. An empty list gives an empty result.
     */
    public static List<SemanticException> create(Loc loc, List<String> messages) {
        return messages.stream()
                .map(message -> new SemanticException(loc, message))
                .collect(MoreIterables.toUnmodifiableList(messages.size()));
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(loc, error);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass means an instance of a subclass is never equal to a plain
        // SemanticException, even with the same loc and error.
        if (o == null || getClass() != o.getClass())
            return false;
        final SemanticException that = (SemanticException) o;
        return Objects.equal(loc, that.loc) &&
                Objects.equal(error, that.error);
    }
}
