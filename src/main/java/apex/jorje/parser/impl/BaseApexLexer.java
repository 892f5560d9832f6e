/*
 * Base class for the generated Apex lexer that turns ANTLR recognition failures into categorized
 * lexical errors. The errors are appended to swappable lists rather than thrown. Rule actions call
 * the protected throw helpers, which raise a CustomRecognitionException that already carries a
 * UserError. While a date, time or datetime literal is being lexed, the lexing mode makes
 * displayRecognitionError replace the generic ANTLR exception with a matching invalid-date or
 * invalid-time error. Setting the consume flag in displayRecognitionError decides whether the
 * following recover call skips a character. Constructing any instance also runs a one-time,
 * lock-guarded pass that shares identical rows of a large generated transition table.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.MyInterner;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedNotSetException;
import org.antlr.runtime.MismatchedRangeException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

public abstract class BaseApexLexer extends Lexer implements ErrorLogger {
    private static final Logger LOGGER = Logger.getLogger(BaseApexLexer.class.getSimpleName());
    private static final ReentrantReadWriteLock INIT_LOCK = new ReentrantReadWriteLock();
    /**
     * Guarded by INIT_LOCK: it is read under the read lock and written only under the write lock.
     */
    private static boolean initialized;
    /**
     * Set by subclasses around date, time and datetime rules. Both displayRecognitionError and
     * recover reset the effective mode to OTHER after an error.
     */
    protected BaseApexLexer.Lexing lexing;
    /**
     * Cleared by displayRecognitionError for custom errors, so the next recover does not drop an
     * input character. recover then sets it back to true.
     */
    private boolean consume;
    /**
     * These lists start empty per instance but can be replaced through the setters, so several
     * recognizers can append to one shared list.
     */
    private List<ParseException> syntaxErrorReporter;
    private List<InternalException> internalErrorReporter;

    public BaseApexLexer() {
        this.lexing = BaseApexLexer.Lexing.OTHER;
        this.consume = true;
        this.syntaxErrorReporter = Lists.newArrayList();
        this.internalErrorReporter = Lists.newArrayList();
        init();
    }

    public BaseApexLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
        this.lexing = BaseApexLexer.Lexing.OTHER;
        this.consume = true;
        this.syntaxErrorReporter = Lists.newArrayList();
        this.internalErrorReporter = Lists.newArrayList();
        init();
    }

    // Dedupes the shared lexer tables once; upgrades the read lock to a write lock only when needed.
    private static void init() {
        // A read lock cannot be upgraded in place: requesting the write lock while holding it
        // would block forever. So the read lock is released first, and initialized is checked
        // again once the write lock is held.
        INIT_LOCK.readLock().lock();
        try {
            if (!initialized) {
                INIT_LOCK.readLock().unlock();
                INIT_LOCK.writeLock().lock();
                try {
                    if (!initialized) {
                        dedupe("DFA15_transition", ApexLexer.DFA15_transition);
                        initialized = true;
                    }
                } finally {
                    // The read lock is taken again before the write lock is released, which
                    // downgrades safely and leaves exactly one read hold for the outer finally to
                    // release.
                    INIT_LOCK.readLock().lock();
                    INIT_LOCK.writeLock().unlock();
                }
            }
        } finally {
            INIT_LOCK.readLock().unlock();
        }
    }

    /**
     * Makes equal rows share one array instance. For example, if rows 0, 2 and 5 are equal, i=0
     * points rows 2 and 5 at row 0 and adds twice its length to removedShorts. When i=2, s[2] and
     * s[5] are already the same reference, so nothing is counted twice.
     */
    private static void dedupe(String name, short[][] s) {
        long start = System.currentTimeMillis();
        int removedShorts = 0;
        int totalShorts = 0;

        for(int i = 0; i < s.length; ++i) {
            int shortsInDisArray = s[i].length;
            totalShorts += shortsInDisArray;

            for(int j = i + 1; j < s.length; ++j) {
                if (s[i] != s[j] && Arrays.equals(s[i], s[j])) {
                    removedShorts += shortsInDisArray;
                    // The table is changed in place, so every reader of ApexLexer.DFA15_transition
                    // sees the shared rows afterwards.
                    s[j] = s[i];
                }
            }
        }

        LOGGER.info("Deduped array ApexLexer." + name + ". Found " + totalShorts + " shorts which is " + megs(totalShorts) + "MB not including array overhead. Removed " + removedShorts + " shorts which is " + megs(removedShorts) + "MB not counting array overhead. Took " + (System.currentTimeMillis() - start) + "ms.");
    }

    /**
     * Two bytes per short, and integer division rounds down. For example, 600000 shorts is 1200000
     * bytes, which reports as 1 MB.
     */
    private static int megs(int shorts) {
        return shorts * 2 / 1048576;
    }

    public void setSyntaxErrorReporter(List<ParseException> errorReporter) {
        this.syntaxErrorReporter = errorReporter;
    }

    public void setInternalErrorReporter(List<InternalException> errorReporter) {
        this.internalErrorReporter = errorReporter;
    }

    public List<ParseException> getParseErrors() {
        return this.syntaxErrorReporter;
    }

    public List<InternalException> getInternalErrors() {
        return this.internalErrorReporter;
    }

    /**
     * Called by the ANTLR lexer when it reports an error, before recover. Every error ends up
     * either as a user error or as a categorized lexical error, and never escapes as an exception.
     */
    public void displayRecognitionError(String[] tokenNames, RecognitionException x) {
        RecognitionException exception;
        switch (this.lexing) {
            case TIME:
                // In date or time mode the ANTLR exception is discarded, and the token text read
                // so far becomes the invalid literal in the error.
                exception = this.throwInvalidTime(this.getText());
                break;
            case DATE_TIME:
                exception = this.throwInvalidDateTime(this.getText());
                break;
            case DATE:
                exception = this.throwInvalidDate(this.getText());
                break;
            case OTHER:
                exception = x;
                break;
            default:
                throw new IllegalArgumentException("lexing type not defined");
        }

        // The mode is reset here so that the next token is lexed normally, whatever error was
        // found.
        this.lexing = BaseApexLexer.Lexing.OTHER;
        this.consume = true;
        if (exception instanceof CustomRecognitionException) {
            CustomRecognitionException customException = (CustomRecognitionException)exception;
            this.reportUserError(customException.getError(), customException);
            // Custom errors come from rule actions that have already matched the bad text, so
            // recover must not consume another character.
            this.consume = false;
        } else if (exception != null) {
            // An uncategorized ANTLR exception is also recorded as an internal error with
            // surrounding source context, in addition to the user-facing lexical error below.
            this.reportInternalUncategorizedSyntaxError(exception, tokenNames);
            int tokenLen = 0;
            if (exception.token != null) {
                tokenLen = exception.token.getText().length();
            }

            // ANTLR columns are 0-based, so 1 is added. The end offset is the start index plus the
            // length of the offending token text, or plus 0 when there is no token.
            Loc loc = Loc._RealLoc(exception.index, exception.index + tokenLen, exception.line, exception.charPositionInLine + 1);
            // exception.c is the character actually found, rendered by the int overload below.
            String found = this.getCharInfoForError(exception.c);
            String expected;
            if (exception instanceof NoViableAltException) {
                this.reportSyntaxError(LexicalError._UnrecognizedSymbol(loc, found), exception);
            } else if (exception instanceof MismatchedTokenException) {
                MismatchedTokenException ex = (MismatchedTokenException)exception;
                expected = this.getCharInfoForError(ex.expecting);
                this.reportSyntaxError(LexicalError._UnexpectedSymbol(loc, found, expected), exception);
            } else if (exception instanceof MismatchedNotSetException) {
                MismatchedNotSetException ex = (MismatchedNotSetException)exception;
                Set<String> unexpected = this.getCharInfoForError(ex.expecting);
                this.reportSyntaxError(LexicalError._SymbolInUnexpectedSet(loc, found, unexpected), exception);
            } else if (exception instanceof MismatchedSetException) {
                MismatchedSetException ex = (MismatchedSetException)exception;
                Set<String> expecteds = this.getCharInfoForError(ex.expecting);
                this.reportSyntaxError(LexicalError._SymbolNotInExpectedSet(loc, found, expecteds), exception);
            } else if (exception instanceof MismatchedRangeException) {
                MismatchedRangeException ex = (MismatchedRangeException)exception;
                String begin = this.getCharInfoForError(ex.a);
                String end = this.getCharInfoForError(ex.b);
                this.reportSyntaxError(LexicalError._SymbolNotInRange(loc, found, begin, end), exception);
            } else {
                String message = this.getErrorMessage(exception, tokenNames);
                this.reportSyntaxError(LexicalError._UnexpectedLexicalError(loc, message), exception);
            }
        }

    }

    private void reportUserError(UserError error, RecognitionException cause) {
        this.syntaxErrorReporter.add(ParseException.create(error, cause));
    }

    private void reportSyntaxError(LexicalError error, RecognitionException cause) {
        this.reportUserError(UserError._Lexical(error), cause);
    }

    private void reportInternalUncategorizedSyntaxError(RecognitionException ex, String[] tokenNames) {
        String message = this.getErrorMessage(ex, tokenNames);
        String context = this.context();
        String shortMessage = "UnexpectedSyntaxError which was not categorized properly.";
        String detailedMessage = context + ". Message was \"" + message + "\".";
        this.internalErrorReporter.add(InternalException.create("UnexpectedSyntaxError which was not categorized properly.", detailedMessage, ex));
    }

    /**
     * Returns the source text from the start of the current token up to the current char index.
     * Both bounds are clamped into [0, size-1]. For example, with size 10, a token start of -1 and
     * a char index of 12, the start becomes 0 and the end becomes 9. Empty or missing input yields
     * "".
     */
    private String context() {
        int size = this.input != null ? this.input.size() : 0;
        if (size > 0) {
            int start = Math.min(size - 1, Math.max(0, this.state.tokenStartCharIndex));
            int targetEnd = this.getCharIndex();
            int end = Math.min(targetEnd, size - 1);
            return this.input.substring(start, end);
        } else {
            return "";
        }
    }

    /**
     * Lists every member of the bit set in ascending order, using the same rendering as the int
     * overload. A null set gives an empty set.
     */
    Set<String> getCharInfoForError(BitSet s) {
        Set<String> results = Sets.newLinkedHashSet();
        if (s == null) {
            return results;
        } else {
            int possibleSize = s.numBits();

            for(int i = 0; i < possibleSize; ++i) {
                if (s.member(i)) {
                    results.add(this.getCharInfoForError(i));
                }
            }

            return results;
        }
    }

    /**
     * EOF (-1) and the backspace, tab, newline, form-feed and carriage-return control characters
     * become a visible two-character escape; for example, 9 becomes a backslash followed by t. Any
     * other code is cast to a single char.
     */
    String getCharInfoForError(int c) {
        String s;
        switch (c) {
            case -1:
                s = "<EOF>";
                break;
            case 8:
                s = "\\b";
                break;
            case 9:
                s = "\\t";
                break;
            case 10:
                s = "\\n";
                break;
            case 12:
                s = "\\f";
                break;
            case 13:
                s = "\\r";
                break;
            default:
                s = String.valueOf((char)c);
        }

        return s;
    }

    /**
     * Spans from the token start index to the current char index, with a 1-based column. If any
     * NullPointerException is raised while reading the lexer state or input, a synthetic location
     * is returned instead.
     */
    private Loc createCurrentLoc() {
        try {
            return Loc._RealLoc(this.state.tokenStartCharIndex, this.getCharIndex(), this.state.tokenStartLine, this.state.tokenStartCharPositionInLine + 1);
        } catch (NullPointerException e) {
            return Loc._SyntheticLoc();
        }
    }

    private void throwCustomRecognitionException(LexicalError error) throws RecognitionException {
        throw new CustomRecognitionException(UserError._Lexical(error));
    }

    protected void throwUnterminatedString(String quote) throws RecognitionException {
        this.throwCustomRecognitionException(LexicalError._UnterminatedString(this.createCurrentLoc(), quote));
    }

    protected void throwUnterminatedComment(String closeComment) throws RecognitionException {
        this.throwCustomRecognitionException(LexicalError._UnterminatedComment(this.createCurrentLoc(), closeComment));
    }

    protected void throwInvalidIdentifier(String identifier) throws RecognitionException {
        this.throwCustomRecognitionException(LexicalError._InvalidIdentifier(this.createCurrentLoc(), identifier));
    }

    protected void throwInvalidSymbol(String symbol) throws RecognitionException {
        // Only a single character can become an InvalidSymbol error. An empty or longer string is
        // also logged as an internal error and reported as an unrecognized symbol instead.
        if (symbol.length() == 1) {
            this.throwCustomRecognitionException(LexicalError._InvalidSymbol(this.createCurrentLoc(), symbol.charAt(0)));
        } else {
            this.internalErrorReporter.add(InternalException.create("Got an invalid symbol that was not 1 character", "symbol was '" + symbol + "'"));
            this.throwCustomRecognitionException(LexicalError._UnrecognizedSymbol(this.createCurrentLoc(), symbol));
        }

    }

    protected void throwInvalidControlChar(String symbol) throws RecognitionException {
        if (symbol.length() == 1) {
            this.throwCustomRecognitionException(LexicalError._InvalidControlChar(this.createCurrentLoc(), symbol.charAt(0)));
        } else {
            this.internalErrorReporter.add(InternalException.create("Got an invalid control char that was not 1 character", "symbol was '" + symbol + "'"));
            this.throwCustomRecognitionException(LexicalError._UnrecognizedSymbol(this.createCurrentLoc(), symbol));
        }

    }

    /**
     * Passes the index of the last character consumed, which is one less than the current char
     * index.
     */
    protected DateTimeToken createDateTime() {
        return DateTimeToken.create(this.lexing, this.input, this.state, this.getCharIndex() - 1);
    }

    /**
     * Returns the exception instead of throwing it, so displayRecognitionError can substitute it
     * for the original ANTLR exception.
     */
    private CustomRecognitionException throwInvalidTime(String time) {
        LexicalError error = LexicalError._InvalidTime(this.createCurrentLoc(), time);
        return new CustomRecognitionException(UserError._Lexical(error));
    }

    private CustomRecognitionException throwInvalidDateTime(String dateTime) {
        LexicalError error = LexicalError._InvalidDateTime(this.createCurrentLoc(), dateTime);
        return new CustomRecognitionException(UserError._Lexical(error));
    }

    private CustomRecognitionException throwInvalidDate(String dateTime) {
        LexicalError error = LexicalError._InvalidDate(this.createCurrentLoc(), dateTime);
        return new CustomRecognitionException(UserError._Lexical(error));
    }

    public Token emit() {
        // The stop index is the current char index minus one, because CommonToken stop indexes are
        // inclusive.
        Token t = new CommonToken(this.input, this.state.type, this.state.channel, this.state.tokenStartCharIndex, this.getCharIndex() - 1);
        t.setLine(this.state.tokenStartLine);
        // The token text is passed through MyInterner.intern.
        t.setText(MyInterner.intern(this.state.text));
        t.setCharPositionInLine(this.state.tokenStartCharPositionInLine);
        // The base emit(Token) stores the token so that nextToken returns it.
        this.emit(t);
        return t;
    }

    /**
     * The character is skipped only in OTHER mode, when consume is still set and the error is not
     * a custom one. Because displayRecognitionError has already reset the mode, a date or time
     * failure reaches this OTHER branch too.
     */
    public void recover(RecognitionException re) {
        switch (this.lexing) {
            case TIME:
            case DATE_TIME:
            case DATE:
                break;
            case OTHER:
                if (this.consume && !(re instanceof CustomRecognitionException)) {
                    super.recover(re);
                }
                break;
            default:
                throw new IllegalArgumentException("lexing type not defined");
        }

        // The flag is always restored here, so the suppression set by displayRecognitionError
        // lasts for exactly one recover call.
        this.consume = true;
    }

    static {
        initialized = false;
    }

    /**
     * Chooses which invalid-literal error displayRecognitionError reports. OTHER means ordinary
     * lexing.
     */
    static enum Lexing {
        TIME,
        DATE,
        DATE_TIME,
        OTHER;

        private Lexing() {
        }
    }
}
