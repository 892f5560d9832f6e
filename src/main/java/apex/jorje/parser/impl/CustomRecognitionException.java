/*
 * An ANTLR RecognitionException that carries a fully categorized UserError. The recognizers report
 * that error directly instead of deriving one, and getMessage renders it with the user error
 * printer.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.errors.UserError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.antlr.runtime.RecognitionException;

class CustomRecognitionException extends RecognitionException {
    private static final long serialVersionUID = -5521669194773322557L;
    private final UserError error;

    public CustomRecognitionException(UserError error) {
        this.error = error;
    }

    public String getMessage() {
        return PrinterUtil.get().getFactory().userErrorPrinter().print(this.error, new PrintContext());
    }

    public UserError getError() {
        return this.error;
    }
}
