/*
 * Turns the body of a string literal into its runtime value by resolving backslash escapes, and
 * reports a bad sequence as a syntax error at the given location. escape jumps from one backslash
 * to the next. It copies the text between them into a builder made at the first replacement and
 * appends the decoded character, which replacementChar gives for single-letter and quote escapes.
 * Escapes that LIKE strings keep are stepped over without copying, so they stay in the text.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.MyInterner;
import apex.jorje.services.Version;

import com.google.common.base.Strings;

class StringToken {
  /**
   * Resolves the backslash escapes of a string literal: single quotes, double quotes, the
   * newline, return, tab, formfeed and backspace characters, backslashes and Unicode
   * sequences.
   */
  public static String escape(final Loc loc, final String input, Version apiVersion, boolean isLike)
      throws CustomRecognitionException {
    if (Strings.isNullOrEmpty(input)) {
      return input;
    }
    // replaced stays null until an escape changes text; copyFrom marks where uncopied input
    // starts, and ix is where the next backslash search begins.
    StringBuilder replaced = null;
    int length = input.length();
    int ix = 0;
    int copyFrom = 0;
    for (int pos = input.indexOf('\\', ix); pos != -1; pos = input.indexOf('\\', ix)) {
      // A backslash as the last character has nothing to escape: "ab\" has length 3, pos 2, and
      // fails here.
      if (pos >= length - 1) {
        throw new CustomRecognitionException(
            UserError._Syntax(
                SyntaxError._IllegalStringLiteral(
                    loc,
                    I18nSupport.getLabel("invalid.string.literal.illegal.last.character", input))));
      }
      switch (input.charAt(pos + 1)) {
        case 'u':
        case 'U':
          {
            if (length < pos + 6) {
              throw new CustomRecognitionException(
                  UserError._Syntax(
                      SyntaxError._IllegalStringLiteral(
                          loc,
                          I18nSupport.getLabel(
                              "invalid.string.literal.illegal.unicode.sequence",
                              input,
                              input.substring(copyFrom, input.length())))));
            }
            String unicodeHex = input.substring(pos + 2, pos + 6);
            try {
              if (replaced == null) {
                replaced = new StringBuilder();
              }
              replaced.append(input.substring(copyFrom, pos));
              // Base 16 turns "0041" into 65, appended as 'A'; a non-hex digit throws
              // NumberFormatException, reported as an illegal Unicode error.
              int unicodeVal = Integer.parseInt(unicodeHex, 16);
              replaced.append((char) unicodeVal);
              copyFrom = pos + 6;
              ix = copyFrom;
            } catch (NumberFormatException x) {
              throw new CustomRecognitionException(
                  UserError._Syntax(
                      SyntaxError._IllegalStringLiteral(
                          loc,
                          I18nSupport.getLabel(
                              "invalid.string.literal.illegal.unicode", input, unicodeHex))));
            }
            break;
          }
        case 'b':
        case 'B':
        case 'f':
        case 'F':
        case 'N':
        case 'n':
        case 'R':
        case 'r':
        case 'T':
        case 't':
        case '\"':
        case '\'':
          {
            char escaped = input.charAt(pos + 1);
            if (replaced == null) {
              replaced = new StringBuilder();
            }
            // For "a\nb", pos is 1: "a" is copied, a newline appended, copyFrom and ix become 3,
            // and the tail "b" is added after the loop.
            replaced.append(input.substring(copyFrom, pos));
            replaced.append(replacementChar(escaped));
            copyFrom = pos + 2;
            ix = copyFrom;
            break;
          }
        case '\\':
          {
            // In a LIKE clause from version 172 on, an escaped backslash is kept as it is.
            if (isLike && !apiVersion.isLessThan(Version.V172)) {
              // Stepping over both backslashes without moving copyFrom keeps them in the copied
              // text and stops the second from opening a new escape.
              ix = pos + 2;
            } else {
              if (replaced == null) {
                replaced = new StringBuilder();
              }
              replaced.append(input.substring(copyFrom, pos));
              replaced.append('\\');
              copyFrom = pos + 2;
              ix = copyFrom;
            }
            break;
          }
          // Escaped % and _ are only allowed in LIKE strings, where the escape is kept.
        case '%':
        case '_':
          {
            if (!isLike) {
              throw new CustomRecognitionException(
                  UserError._Syntax(
                      SyntaxError._IllegalStringLiteral(
                          loc,
                          I18nSupport.getLabel(
                              "invalid.string.literal.illegal.character.sequence",
                              input,
                              input.charAt(pos + 1)))));
            } else {
              ix = pos + 2;
            }
            break;
          }
        default:
          {
            throw new CustomRecognitionException(
                UserError._Syntax(
                    SyntaxError._IllegalStringLiteral(
                        loc,
                        I18nSupport.getLabel(
                            "invalid.string.literal.illegal.character.sequence",
                            input,
                            input.charAt(pos + 1)))));
          }
      }
    }
    // copyFrom turns positive only where replaced was created, so a string whose escapes were all
    // kept, or that had none, is returned as given.
    if (copyFrom > 0) {
      replaced.append(input.substring(copyFrom));
      return MyInterner.intern(replaced.toString());
    } else {
      return input;
    }
  }

  /**
   * The only calls come from the case group in escape that lists these same characters, so the
   * default branch is not reached from there.
   */
  private static char replacementChar(char e) {
    switch (e) {
      case 'b':
      case 'B':
        return '\b';
      case 'f':
      case 'F':
        return '\f';
      case 'N':
      case 'n':
        return '\n';
      case 'R':
      case 'r':
        return '\r';
      case 'T':
      case 't':
        return '\t';
      case '\"':
        return '\"';
      case '\'':
        return '\'';
      default:
        throw new IllegalArgumentException("illegal character: " + e);
    }
  }
}
