package apex.jorje.parser.impl;

import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.List;

/**
 * A recognizer that collects its errors in lists instead of throwing them. The lexer and the
 * parser of one source can be given the same lists, so that all its errors land together.
 */
public interface ErrorLogger {
    /**
     * Syntax errors and internal errors go to separate lists, each set on its own.
     */
    void setSyntaxErrorReporter(List<ParseException> errorReporter);

    void setInternalErrorReporter(List<InternalException> errorReporter);

    List<ParseException> getParseErrors();

    List<InternalException> getInternalErrors();
}
