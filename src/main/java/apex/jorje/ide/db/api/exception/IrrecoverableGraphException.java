/*
 * Unchecked exception for graph database failures that are not expected to be recoverable.
 */
package apex.jorje.ide.db.api.exception;

public class IrrecoverableGraphException extends RuntimeException {
    public IrrecoverableGraphException(Exception cause) {
        super(cause);
    }

    public IrrecoverableGraphException(String message) {
        super(message);
    }
}
