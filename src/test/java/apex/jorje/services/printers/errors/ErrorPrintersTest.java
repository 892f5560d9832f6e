/*
 * Data-driven test that pairs each lexical and syntax error variant with the label key and
 * arguments its message should use. Each row wraps the error in a UserError, prints it with the
 * factory's user error printer, and compares the result with I18nSupport.getLabel for the same key
 * and arguments. A printer that picks the wrong key, drops an argument or reorders the arguments
 * therefore fails.
 */
package apex.jorje.services.printers.errors;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableSet;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * Each error kind, printed through the user error printer, gives the message of its label.
 */
public class ErrorPrintersTest {
    /**
     * One shared synthetic location: the expected messages are built from the key and arguments
     * alone, so the location is never compared.
     */
    private static final Loc LOC = Loc._SyntheticLoc();

    @DataProvider
    Object[][] errors() {
        // The time and date format labels are fetched here and passed as extra arguments, so the
        // invalid time, date and date-time rows expect the format text after the bad value, with
        // the date before the time for a date-time.
        String time = I18nSupport.getLabel("time.string");
        String date = I18nSupport.getLabel("date.string");
        // Rows are {error, key, args} in the printer's argument order. For example, the set {b, c}
        // is expected as the single string "b, c", which relies on ImmutableSet keeping insertion
        // order. Control character 7 is expected both as the zero-padded "0007" and as the plain
        // 7.
        return new Object[][]{
                lexical(LexicalError._UnexpectedLexicalError(LOC, "m"), "unexpected.syntax.error", "m"),
                lexical(LexicalError._UnrecognizedSymbol(LOC, "#"), "unrecognized.symbol.not.valid.apex.identifier", "#"),
                lexical(LexicalError._UnexpectedSymbol(LOC, "a", "b"), "unexpected.symbol.expected.found", "a", "b"),
                lexical(LexicalError._SymbolNotInExpectedSet(LOC, "a", ImmutableSet.of("b", "c")), "unexpected.symbol.set", "a", "b, c"),
                lexical(LexicalError._SymbolInUnexpectedSet(LOC, "a", ImmutableSet.of("b")), "unexpected.symbol.not.set", "a", "b"),
                lexical(LexicalError._SymbolNotInRange(LOC, "a", "b", "c"), "unexpected.symbol.range", "a", "b", "c"),
                lexical(LexicalError._UnterminatedString(LOC, "'"), "missing.closing.quote", "'"),
                lexical(LexicalError._UnterminatedComment(LOC, "*/"), "missing.closing.mark", "*/"),
                lexical(LexicalError._InvalidIdentifier(LOC, "_a"), "invalid.apex.identifier", "_a"),
                lexical(LexicalError._InvalidControlChar(LOC, 7), "invalid.control.character", "0007", 7),
                lexical(LexicalError._InvalidSymbol(LOC, '`'), "invalid.apex.symbol", '`'),
                lexical(LexicalError._InvalidTime(LOC, "25:00"), "invalid.time", "25:00", time),
                lexical(LexicalError._InvalidDate(LOC, "2000-13-01"), "invalid.date", "2000-13-01", date),
                lexical(LexicalError._InvalidDateTime(LOC, "2000-13-01T"), "invalid.date.time", "2000-13-01T", date, time),
                syntax(SyntaxError._UnexpectedSyntaxError(LOC, "m"), "unexpected.syntax", "m"),
                syntax(SyntaxError._UnexpectedEOF(LOC), "unexpected.eof"),
                syntax(SyntaxError._IllegalStringLiteral(LOC, "m"), "illegal.string.literal", "m"),
                syntax(SyntaxError._UnexpectedToken(LOC, "t"), "unexpected.token", "t"),
                syntax(SyntaxError._IllegalIntegerLiteral(LOC), "illegal.integer.literal"),
                syntax(SyntaxError._IllegalLongLiteral(LOC), "illegal.long.literal"),
                syntax(SyntaxError._IllegalDoubleLiteral(LOC), "illegal.double.literal"),
                syntax(SyntaxError._IllegalDecimalLiteral(LOC), "illegal.decimal.literal"),
        };
    }

    @Test(dataProvider = "errors")
    public void testMessage(UserError error, String key, Object[] args) {
        // Each row gets a fresh PrintContext, so the rows share no printing state.
        String message = PrinterUtil.get().getFactory().userErrorPrinter().print(error, new PrintContext());
        // Comparing with getLabel instead of fixed text keeps the test independent of the label
        // wording itself.
        assertThat(message, is(I18nSupport.getLabel(key, args)));
    }

    /**
     * The varargs gather the message arguments into one Object[], so each row has exactly the
     * three columns that testMessage takes.
     */
    private static Object[] lexical(LexicalError error, String key, Object... args) {
        return new Object[]{UserError._Lexical(error), key, args};
    }

    /**
     * Same row shape for syntax errors; rows with no arguments pass an empty array.
     */
    private static Object[] syntax(SyntaxError error, String key, Object... args) {
        return new Object[]{UserError._Syntax(error), key, args};
    }
}
