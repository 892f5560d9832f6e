/*
 * Parses a source file's body as an anonymous block. It builds a fresh parser from the body,
 * applies the file's version, runs the anonymous-block rule and wraps the parser and resulting
 * unit in a ParserOutput, which carries the unit and the error lists.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

class AnonymousParser implements ParserWrapper {
    /**
     * Single shared instance; the private constructor means this is the only one, and
     * ParserWrappers hands it out for the ANONYMOUS type.
     */
    public static final AnonymousParser INSTANCE = new AnonymousParser();

    private AnonymousParser() {
    }

    @Override
    public ParserOutput parse(SourceFile source) {
        try {
            ApexParser parser = AntlrParserFactory.create(source.getBody());
            parser.setVersion(source.getVersion());
            CompilationUnit unit = parser.anonymousBlockUnit();
            // ParserOutput reads the error lists from the parser when constructed, so it is
            // created only after the parse rule has run.
            return new ParserOutput(parser, unit);
        } catch (RecognitionException e) {
            // Anonymous block parsing doesn't use RecognitionExceptions- it adds
            // any to parse exceptions list or internal errors list.
            throw new UnexpectedCodePathException();
        }
    }
}
