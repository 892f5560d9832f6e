/*
 * Raised when an object's class has no mapper registered for serialization.
 */
package apex.jorje.ide.db.api.exception;

public class MissingSerializerException extends IrrecoverableGraphException {
    public MissingSerializerException(Class clazz) {
        super("Tried to serialize " + clazz + " but couldn't find a registered serializer.");
    }
}
