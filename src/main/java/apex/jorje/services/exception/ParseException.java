/*
 * Exception that carries a parser UserError. Its message is the error's toString, getError renders
 * the error with the user error printer from the shared printer factory, and getLoc derives the
 * source location from the same error.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.Location;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

public class ParseException extends CompilationException {
    private final UserError error;

    /**
     * Private, so instances come only through create.
     */
    private ParseException(UserError error, Throwable cause) {
        super(error.toString(), cause);
        this.error = error;
    }

    public static ParseException create(UserError error, Throwable cause) {
        return new ParseException(error, cause);
    }

    public UserError getUserError() {
        return error;
    }

    /**
     * The error message as printed by the user error printer.
     */
    @Override
    public String getError() {
        return PrinterUtil.get().getFactory().userErrorPrinter().print(error, new PrintContext());
    }

    @Override
    public Loc getLoc() {
        return Location.from(error);
    }
}
