/*
 * Maps each syntax error kind to a localized message from I18nSupport by label key. Only the
 * unexpected-syntax, illegal-string-literal and unexpected-token cases pass a field from the error
 * as an argument; every other case uses its label alone.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.SyntaxError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class SyntaxErrorPrinter implements Printer<SyntaxError> {

    @Override
    public String print(SyntaxError x, PrintContext ctx) {
        return x.match(new SyntaxError.MatchBlock<String>() {
            @Override
            public String _case(SyntaxError.UnexpectedSyntaxError x) {
                return I18nSupport.getLabel("unexpected.syntax", x.message);
            }
            @Override
            public String _case(SyntaxError.UnexpectedEOF x) {
                // End of input carries no detail, so the label is used with no arguments.
                return I18nSupport.getLabel("unexpected.eof");
            }
            @Override
            public String _case(SyntaxError.IllegalStringLiteral x) {
                return I18nSupport.getLabel("illegal.string.literal", x.message);
            }
            @Override
            public String _case(SyntaxError.UnexpectedToken x) {
                return I18nSupport.getLabel("unexpected.token", x.token);
            }
            @Override
            public String _case(SyntaxError.IllegalIntegerLiteral x) {
                // None of the four numeric-literal cases passes anything from the error node, so
                // the message never names the offending literal.
                return I18nSupport.getLabel("illegal.integer.literal");
            }
            @Override
            public String _case(SyntaxError.IllegalLongLiteral x) {
                return I18nSupport.getLabel("illegal.long.literal");
            }
            @Override
            public String _case(SyntaxError.IllegalDoubleLiteral x) {
                return I18nSupport.getLabel("illegal.double.literal");
            }
            @Override
            public String _case(SyntaxError.IllegalDecimalLiteral x) {
                return I18nSupport.getLabel("illegal.decimal.literal");
            }
        });
    }

}
