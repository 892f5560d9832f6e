/*
 * Prints a user error by unwrapping it and delegating to the lexical or syntax error printer from
 * the shared factory, passing the same context through.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.UserError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class UserErrorPrinter implements Printer<UserError> {
    private final PrinterFactory factory;

    public UserErrorPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(final UserError x, final PrintContext ctx) {
        // Each case forwards only the wrapped error, so the resulting text is exactly what the
        // delegated printer returns.
        return x.match(new UserError.MatchBlock<String>() {
            @Override
            public String _case(UserError.Lexical x) {
                return factory.lexicalErrorPrinter().print(x.error, ctx);
            }

            @Override
            public String _case(UserError.Syntax x) {
                return factory.syntaxErrorPrinter().print(x.error, ctx);
            }
        });
    }
}
