/*
 * Turns each lexical error kind into a localized message by looking up a label key and passing the
 * error's fields as arguments. Set-valued fields are joined into one comma-separated string first.
 * The time and date labels are resolved once, when the class is loaded, and reused as extra
 * arguments for the time, date and date-time errors.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Collection;
import java.util.stream.Collectors;

public class LexicalErrorPrinter implements Printer<LexicalError> {
    /**
     * Looked up in static initializers, so the labels come from whatever I18nSupport returns when
     * the class first loads.
     */
    private static final String TIME_STRING = I18nSupport.getLabel("time.string");
    private static final String DATE_STRING = I18nSupport.getLabel("date.string");

    @Override
    public String print(LexicalError x, PrintContext ctx) {
        return x.match(new LexicalError.MatchBlock<String>() {
            @Override
            public String _case(LexicalError.UnexpectedLexicalError x) {
                return I18nSupport.getLabel("unexpected.syntax.error", x.message);
            }

            @Override
            public String _case(LexicalError.UnrecognizedSymbol x) {
                return I18nSupport.getLabel("unrecognized.symbol.not.valid.apex.identifier", x.symbol);
            }

            @Override
            public String _case(LexicalError.UnexpectedSymbol x) {
                // Arguments are passed found first and expected second; the label text must use
                // them in that order.
                return I18nSupport.getLabel("unexpected.symbol.expected.found", x.found, x.expected);
            }

            @Override
            public String _case(LexicalError.SymbolNotInExpectedSet x) {
                // The expected symbols become one comma-separated argument instead of separate
                // arguments.
                return I18nSupport.getLabel("unexpected.symbol.set", x.found, join(x.expected));
            }

            @Override
            public String _case(LexicalError.SymbolInUnexpectedSet x) {
                return I18nSupport.getLabel("unexpected.symbol.not.set", x.found, join(x.unexpected));
            }

            @Override
            public String _case(LexicalError.SymbolNotInRange x) {
                // The range bounds are passed as-is, after the offending symbol.
                return I18nSupport.getLabel("unexpected.symbol.range", x.found, x.begin, x.end);
            }

            @Override
            public String _case(LexicalError.UnterminatedString x) {
                return I18nSupport.getLabel("missing.closing.quote", x.quote);
            }

            @Override
            public String _case(LexicalError.UnterminatedComment x) {
                return I18nSupport.getLabel("missing.closing.mark", x.closeComment);
            }

            @Override
            public String _case(LexicalError.InvalidIdentifier x) {
                return I18nSupport.getLabel("invalid.apex.identifier", x.identifier);
            }

            @Override
            public String _case(LexicalError.InvalidControlChar x) {
                // The character is given twice, first as at least four uppercase hex digits, e.g.
                // a tab (code 9) gives "0009", and then in its raw form.
                return I18nSupport.getLabel("invalid.control.character", String.format("%04X", x.character), x.character);
            }

            @Override
            public String _case(LexicalError.InvalidSymbol x) {
                return I18nSupport.getLabel("invalid.apex.symbol", x.symbol);
            }

            @Override
            public String _case(LexicalError.InvalidTime x) {
                return I18nSupport.getLabel("invalid.time", x.time, TIME_STRING);
            }

            @Override
            public String _case(LexicalError.InvalidDate x) {
                return I18nSupport.getLabel("invalid.date", x.date, DATE_STRING);
            }

            @Override
            public String _case(LexicalError.InvalidDateTime x) {
                // Both the date and time labels are supplied, date first, for the combined
                // date-time message.
                return I18nSupport.getLabel("invalid.date.time", x.dateTime, DATE_STRING, TIME_STRING);
            }
        });
    }

    /**
     * Joins in the collection's iteration order with ", "; an empty collection yields an empty
     * string.
     */
    private String join(Collection<String> elements) {
        return elements.stream().collect(Collectors.joining(", "));
    }
}
