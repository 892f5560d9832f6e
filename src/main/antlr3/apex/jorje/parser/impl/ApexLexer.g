/*
 * Lexer for Apex, SOQL and SOSL. It reads through CaseInsensitiveReaderStream, which lowers every
 * lookahead character, so keywords are written in lower case here and match in any case; token
 * text keeps the source case.
 */
lexer grammar ApexLexer;

options {
    superClass = BaseApexLexer;
}

tokens {
    DATE;
    DATETIME;
    LONG_LITERAL;
    DOUBLE_LITERAL;
    DECIMAL_LITERAL;
}

@header {
package apex.jorje.parser.impl;
}

@members {
    /**
     * Skips a block comment after its opening; input ending before the close is an unterminated
     * comment.
     */
    private void consumeBlockComment() throws RecognitionException {
        while (true) {
            int c = input.LA(1);
            if (c == EOF) {
                throwUnterminatedComment("*/");
            }
            input.consume();
            if (c == '*' && input.LA(1) == '/') {
                input.consume();
                return;
            }
        }
    }

    /**
     * Emits the date or datetime just matched, as a token of the given type; a value the calendar
     * rejects (month 13, say) is reported as an invalid literal of the current kind.
     */
    private void emitDateTime(int type) throws RecognitionException {
        try {
            Token token = createDateTime();
            token.setType(type);
            emit(token);
        } catch (java.time.DateTimeException x) {
            throw new RecognitionException(input);
        }
        lexing = Lexing.OTHER;
    }
}

// Apex keywords
ABSTRACT        : 'abstract';
BREAK           : 'break';
CASE            : 'case';
CATCH           : 'catch';
CLASS           : 'class';
CONTINUE        : 'continue';
DEFAULT         : 'default';
DELETE          : 'delete';
DO              : 'do';
ELSE            : 'else';
ENUM            : 'enum';
EXTENDS         : 'extends';
FALSE           : 'false';
FINAL           : 'final';
FINALLY         : 'finally';
FOR             : 'for';
GLOBAL          : 'global';
IF              : 'if';
IMPLEMENTS      : 'implements';
INSERT          : 'insert';
INSTANCEOF      : 'instanceof';
INTERFACE       : 'interface';
MERGE           : 'merge';
NEW             : 'new';
NULL            : 'null';
OVERRIDE        : 'override';
PRIVATE         : 'private';
PROTECTED       : 'protected';
PUBLIC          : 'public';
RETURN          : 'return';
STATIC          : 'static';
SUPER           : 'super';
SWITCH          : 'switch';
TESTMETHOD      : 'testmethod';
THIS            : 'this';
THROW           : 'throw';
TRANSIENT       : 'transient';
TRIGGER         : 'trigger';
TRUE            : 'true';
TRY             : 'try';
UNDELETE        : 'undelete';
UPDATE          : 'update';
UPSERT          : 'upsert';
VIRTUAL         : 'virtual';
WEBSERVICE      : 'webservice';
WHILE           : 'while';

// Words with a meaning in some places only; elsewhere they are identifiers
AFTER           : 'after';
BEFORE          : 'before';
BULK            : 'bulk';
GET             : 'get';
JAVA            : 'java';
ON              : 'on';
SET             : 'set';
SHARING         : 'sharing';
WITH            : 'with';
WITHOUT         : 'without';

// SOQL and SOSL words, also identifiers outside queries
ALL             : 'all';
AND             : 'and';
ASC             : 'asc';
BY              : 'by';
DESC            : 'desc';
END             : 'end';
EXCLUDES        : 'excludes';
FIND            : 'find';
FIRST           : 'first';
FROM            : 'from';
GROUP           : 'group';
HAVING          : 'having';
IN              : 'in';
INCLUDES        : 'includes';
LAST            : 'last';
LIKE            : 'like';
LIMIT           : 'limit';
NOT             : 'not';
NULLS           : 'nulls';
OFFSET          : 'offset';
OR              : 'or';
ORDER           : 'order';
RETURNING       : 'returning';
SELECT          : 'select';
THEN            : 'then';
TYPEOF          : 'typeof';
USING           : 'using';
WHEN            : 'when';
WHERE           : 'where';

// Separators and operators; '>' stands alone so that nested type arguments close one at a time,
// and the parser joins adjacent '>' into shifts.
LPAREN          : '(';
RPAREN          : ')';
LBRACE          : '{';
RBRACE          : '}';
LBRACK          : '[';
RBRACK          : ']';
SEMI            : ';';
COMMA           : ',';
DOT             : '.';
AT              : '@';
ASSIGN          : '=';
MAP_ARROW       : '=>';
EQ              : '==';
EXACT_EQ        : '===';
NE              : '!=';
EXACT_NE        : '!==';
LTGT            : '<>';
LT              : '<';
GT              : '>';
LE              : '<=';
GE              : '>=';
BANG            : '!';
TILDE           : '~';
QUESTION        : '?';
COLON           : ':';
AND_AND         : '&&';
OR_OR           : '||';
AMP             : '&';
BAR             : '|';
CARET           : '^';
PLUS            : '+';
MINUS           : '-';
STAR            : '*';
SLASH           : '/';
INC             : '++';
DEC             : '--';
LSHIFT          : '<<';
PLUS_ASSIGN     : '+=';
MINUS_ASSIGN    : '-=';
STAR_ASSIGN     : '*=';
SLASH_ASSIGN    : '/=';
AMP_ASSIGN      : '&=';
BAR_ASSIGN      : '|=';
CARET_ASSIGN    : '^=';
LSHIFT_ASSIGN   : '<<=';

// Literals
DATE_LITERAL
    : { lexing = Lexing.DATE; $type = DATE; }
      DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT
      ( 't' { lexing = Lexing.DATE_TIME; $type = DATETIME; }
        DIGIT DIGIT ':' DIGIT DIGIT ':' DIGIT DIGIT ('.' DIGIT+)?
        ( 'z' | ('+' | '-') DIGIT DIGIT ':'? DIGIT DIGIT )
      )?
      { emitDateTime($type); }
    ;

INTEGER_LITERAL
    : DIGIT+
      ( 'l' { $type = LONG_LITERAL; }
      | 'd' { $type = DOUBLE_LITERAL; }
      | '.' DIGIT+ ( 'd' { $type = DOUBLE_LITERAL; } | { $type = DECIMAL_LITERAL; } )
      | )
    ;

STRING_LITERAL
    : '\'' ( '\\' ~('\r' | '\n') | ~('\\' | '\'' | '\r' | '\n') )*
      ( '\'' { setText(getText().substring(1, getText().length() - 1)); }
      | { throwUnterminatedString("'"); }
      )
    ;

IDENTIFIER
    : ('a'..'z' | '_') ('a'..'z' | '_' | DIGIT)*
    ;

fragment DIGIT : '0'..'9';

// Hidden tokens stay in the stream, so the raw text of a query keeps its spacing.
WS              : (' ' | '\t' | '\r' | '\n' | '\u000C')+ { $channel = HIDDEN; };
LINE_COMMENT    : '//' ~('\r' | '\n')* { $channel = HIDDEN; };
BLOCK_COMMENT   : '/*' { consumeBlockComment(); $channel = HIDDEN; };

CONTROL_CHAR
    : ('\u0000'..'\u0008' | '\u000B' | '\u000E'..'\u001F' | '\u007F')
      { throwInvalidControlChar(getText()); }
    ;

INVALID_SYMBOL
    : . { throwInvalidSymbol(getText()); }
    ;
