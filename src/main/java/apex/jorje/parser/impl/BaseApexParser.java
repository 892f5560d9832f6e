/*
 * Base class for the generated Apex parser. It turns tokens and AST nodes into source locations
 * and parses numeric literal text. It also converts recognition failures into syntax errors that
 * are appended to swappable lists instead of being thrown. Grammar actions use TokenPair to carry
 * a token alongside its parsed value. The getters fall back to the next lookahead token, or to an
 * empty or null value, when a rule produced nothing. The version field decides how decimal
 * literals are typed.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public abstract class BaseApexParser extends Parser implements ErrorLogger {
    private List<ParseException> syntaxErrorReporter;
    private List<InternalException> internalErrorReporter;
    private Version version;

    public BaseApexParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
        this.syntaxErrorReporter = Lists.newArrayList();
        this.internalErrorReporter = Lists.newArrayList();
        // The version starts at Version.CURRENT and can be changed with setVersion before parsing.
        // createDecimal reads it.
        this.version = Version.CURRENT;
    }

    protected static <T> BaseApexParser.TokenPair<T> tokenPair(Token token, T value) {
        return new BaseApexParser.TokenPair<>(token, value);
    }

    protected Identifier getIdentifier(Token token) {
        return Identifier._Identifier(this.tokenLoc(token), token.getText());
    }

    /**
     * A null pair, as left by a failed or skipped rule, resolves to the next lookahead token, so a
     * location can still be computed.
     */
    protected Token getToken(BaseApexParser.TokenPair pair) {
        return pair == null ? this.input.LT(1) : pair.token;
    }

    protected <T> T getValue(BaseApexParser.TokenPair<T> pair) {
        return pair == null ? null : pair.value;
    }

    /**
     * With no list, the location of the next lookahead token is used instead.
     */
    protected Loc getLoc(GroupedList list) {
        return list == null ? this.tokenLoc(this.input.LT(1)) : list.loc;
    }

    protected <T> List<T> getValue(GroupedList<T> list) {
        return list == null ? Collections.emptyList() : list.values;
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

    protected Loc tokenLoc(Token token) {
        return this.tokenLoc(token, token);
    }

    protected Loc tokenLoc(Stmnt stmnt) {
        // A null statement falls back to the next lookahead token's location, as the getters above
        // do.
        return stmnt == null ? this.tokenLoc(this.input.LT(1)) : Location.from(stmnt);
    }

    protected Loc tokenLoc(Expr expr, Token endToken) {
        // The location spans from the start of the expression to the end token. Without an
        // expression, only the end token is used.
        return expr == null ? this.tokenLoc(endToken) : Location.from(Location.from(expr), this.tokenLoc(endToken));
    }

    protected Loc tokenLoc(Token startToken, Token endToken) {
        return this.tokenLoc(startToken, endToken, 0);
    }

    /**
     * Rebuilds source-like text for a token range by joining token texts without separators.
     * String literals are wrapped in single quotes, and the loop stops early at EOF (type -1).
     */
    public String toString(Token start, Token stop) {
        if (start != null && stop != null) {
            StringBuilder buf = new StringBuilder();
            int i = start.getTokenIndex();

            while(i <= stop.getTokenIndex()) {
                Token t = this.input.get(i);
                if (t.getType() == -1) {
                    break;
                }

                if (t.getType() == ApexParser.STRING_LITERAL) {
                    buf.append("'").append(t.getText()).append("'");
                } else {
                    buf.append(t.getText());
                }

                ++i;
            }

            return buf.toString();
        } else {
            throw new IllegalArgumentException("Start/stop was null.");
        }
    }

    /**
     * The end index is the token's inclusive stop index plus one, plus the offset. For example, a
     * token with start 10 and stop 14 gives Loc(10, 15, line, column + 1). The column is made
     * 1-based.
     */
    protected Loc tokenLoc(Token startToken, Token endToken, int lengthOffset) {
        int startRow = startToken.getLine();
        int startColumn = startToken.getCharPositionInLine() + 1;
        int startIndex = this.getStartIndex(startToken);
        int endIndex = this.getEndIndex(endToken) + 1 + lengthOffset;
        return Loc._RealLoc(startIndex, endIndex, startRow, startColumn);
    }

    private int getStartIndex(Token startToken) {
        if (startToken instanceof CommonToken) {
            CommonToken ct = (CommonToken)startToken;
            return ct.getStartIndex();
        } else {
            String message = "Non CommonToken " + this.getTokenName(startToken.getType()) + " with content '" + startToken.getText() + "' on channel " + startToken.getChannel();
            this.internalErrorReporter.add(InternalException.create("unrecognized token on hidden channel", message));
            // A token that is not a CommonToken has no char indexes. It is logged as an internal
            // error, and -1 is used as the index.
            return -1;
        }
    }

    private int getEndIndex(Token endToken) {
        if (endToken instanceof CommonToken) {
            CommonToken ct = (CommonToken)endToken;
            return ct.getStopIndex();
        } else {
            String message = "Non CommonToken " + this.getTokenName(endToken.getType()) + " with content '" + endToken.getText() + "' on channel " + endToken.getChannel();
            this.internalErrorReporter.add(InternalException.create("unrecognized token on hidden channel", message));
            return -1;
        }
    }

    private String getTokenName(int tokenType) {
        // The token type -1 is EOF and has no entry in the token names array.
        return tokenType == -1 ? "<EOF>" : this.getTokenNames()[tokenType];
    }

    public void displayRecognitionError(String[] tokenNames, RecognitionException exception) {
        if (exception instanceof CustomRecognitionException) {
            CustomRecognitionException ex = (CustomRecognitionException)exception;
            this.reportUserError(ex.getError(), ex);
        } else {
            // A null token text counts as length 0 when the location's end is computed.
            String text = exception.token.getText() == null ? "" : exception.token.getText();
            Loc loc = Loc._RealLoc(exception.index, exception.index + text.length(), exception.line, exception.charPositionInLine + 1);
            if (exception instanceof NoViableAltException) {
                // A failed alternative at EOF means the input ended too early. Any other token is
                // reported by its text.
                if (exception.token.getType() == -1) {
                    this.reportSyntaxError(SyntaxError._UnexpectedEOF(loc), exception);
                } else {
                    this.reportSyntaxError(SyntaxError._UnexpectedToken(loc, exception.token.getText()), exception);
                }
            } else {
                String message = this.getErrorMessage(exception, tokenNames);
                this.reportSyntaxError(SyntaxError._UnexpectedSyntaxError(loc, message), exception);
            }
        }

    }

    protected Integer parseInteger(Token t) throws CustomRecognitionException {
        try {
            return Integer.valueOf(t.getText());
        } catch (NumberFormatException x) {
            // Out-of-range values fail here too. For example, "2147483648" exceeds
            // Integer.MAX_VALUE and becomes an IllegalIntegerLiteral error.
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalIntegerLiteral(this.tokenLoc(t))));
        }
    }

    protected Long parseLong(Token t) throws CustomRecognitionException {
        try {
            // The last character, the type suffix, is dropped before parsing. For example, "42L"
            // parses as 42. An empty text would make substring throw something other than
            // NumberFormatException.
            return Long.valueOf(t.getText().substring(0, t.getText().length() - 1));
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalLongLiteral(this.tokenLoc(t))));
        }
    }

    protected Double parseDouble(Token t) throws CustomRecognitionException {
        try {
            // The trailing suffix character is dropped, so "1.5d" parses as 1.5.
            return Double.valueOf(t.getText().substring(0, t.getText().length() - 1));
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDoubleLiteral(this.tokenLoc(t))));
        }
    }

    protected BaseApexParser.TokenPair<Literal> createDecimal(Token t) throws RecognitionException {
        try {
            // From V162 onward the literal is an exact BigDecimal. Earlier versions parse the
            // whole text as a Double.
            Literal literal = this.getVersion().isGreaterThanOrEqual(Version.V162) ? Literal._DecimalLiteral(this.tokenLoc(t), this.parseDecimal(t)) : Literal._DoubleLiteral(this.tokenLoc(t), Double.valueOf(t.getText()));
            return tokenPair(t, literal);
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(this.tokenLoc(t))));
        }
    }

    protected BigDecimal parseDecimal(Token t) throws CustomRecognitionException {
        try {
            // Text longer than 50 characters is rejected before BigDecimal is built. This
            // exception is not a NumberFormatException, so the catch below does not intercept it.
            if (t.getText().length() > 50) {
                throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(this.tokenLoc(t))));
            } else {
                return new BigDecimal(t.getText());
            }
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(this.tokenLoc(t))));
        }
    }

    private void reportUserError(UserError error, RecognitionException cause) {
        this.syntaxErrorReporter.add(ParseException.create(error, cause));
    }

    private void reportSyntaxError(SyntaxError error, RecognitionException cause) {
        this.reportUserError(UserError._Syntax(error), cause);
    }

    public Version getVersion() {
        return this.version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * An immutable pair that lets grammar rules return a parsed value together with the token it
     * came from.
     */
    protected static class TokenPair<T> {
        public final Token token;
        public final T value;

        public TokenPair(Token token, T value) {
            this.token = token;
            this.value = value;
        }
    }
}
