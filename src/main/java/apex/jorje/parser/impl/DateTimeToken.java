/*
 * Builds lexer tokens for date, time and datetime literals that carry the parsed Temporal beside
 * the usual ANTLR token fields. create picks the token type from the lexing mode. The constructor
 * then takes the literal's text from the char stream over the span recorded in the shared lexer
 * state, and parses it with the function that TYPE_TO_FORMAT holds for that type. The result is
 * what getTemporal returns.
 */
package apex.jorje.parser.impl;

import apex.jorje.services.datetimes.DateTimeFormats;

import com.google.common.collect.ImmutableMap;

import java.time.temporal.Temporal;
import java.util.Map;
import java.util.function.Function;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

public class DateTimeToken extends CommonToken {

  // Token types of date (41), time (179) and datetime (43) literals.
  static final Map<Integer, Function<String, Temporal>> TYPE_TO_FORMAT =
      ImmutableMap.<Integer, Function<String, Temporal>>builder()
          .put(41, DateTimeFormats::fromDate)
          .put(179, DateTimeFormats::fromTime)
          .put(43, DateTimeFormats::fromDateTime)
          .build();

  private final Temporal temporal;

  private DateTimeToken(
      CharStream input, int type, RecognizerSharedState state, int tokenEndCharIndex) {
    super(input, type, Token.DEFAULT_CHANNEL, state.tokenStartCharIndex, tokenEndCharIndex);
    // Line and column come from the shared lexer state, where the token's start was recorded.
    this.setLine(state.tokenStartLine);
    this.setCharPositionInLine(state.tokenStartCharPositionInLine);

    final String rawDateTime = input.substring(state.tokenStartCharIndex, tokenEndCharIndex);

    // The type always comes from create, so the lookup finds one of the three parsers; the literal
    // is parsed once, when the token is made.
    temporal = TYPE_TO_FORMAT.get(type).apply(rawDateTime);
  }

  public static DateTimeToken create(
      BaseApexLexer.Lexing lexing,
      CharStream input,
      RecognizerSharedState state,
      int tokenEndCharIndex) {
    switch (lexing) {
      case DATE:
        return new DateTimeToken(input, 41, state, tokenEndCharIndex);
      case DATE_TIME:
        return new DateTimeToken(input, 43, state, tokenEndCharIndex);
      case TIME:
        return new DateTimeToken(input, 179, state, tokenEndCharIndex);
      default:
        // Any other lexing mode has no literal token type.
        throw new IllegalArgumentException("Invalid type.");
    }
  }

  public Temporal getTemporal() {
    return temporal;
  }
}
