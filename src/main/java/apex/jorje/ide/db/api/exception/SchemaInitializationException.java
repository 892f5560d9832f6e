/*
 * Wraps any failure raised while running the graph schema script.
 */
package apex.jorje.ide.db.api.exception;

public class SchemaInitializationException extends IrrecoverableGraphException {
    public SchemaInitializationException(Exception cause) {
        super(cause);
    }
}
