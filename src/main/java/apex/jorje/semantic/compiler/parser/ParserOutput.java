/*
 * Holds one parse's results: the compilation unit plus the internal-error and parse-error lists
 * taken from the parser. Those lists are read once in the constructor, so an instance must be
 * created after the parse rule has run, as both parser wrappers do.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.List;

public class ParserOutput {
    private final List<InternalException> internalErrors;
    private final List<ParseException> parseErrors;
    private final CompilationUnit unit;

    public ParserOutput(ApexParser parser, CompilationUnit unit) {
        this.internalErrors = parser.getInternalErrors();
        this.parseErrors = parser.getParseErrors();
        this.unit = unit;
    }

    public List<InternalException> getInternalErrors() {
        return this.internalErrors;
    }

    public List<ParseException> getParseErrors() {
        return this.parseErrors;
    }

    public CompilationUnit getUnit() {
        return this.unit;
    }
}
