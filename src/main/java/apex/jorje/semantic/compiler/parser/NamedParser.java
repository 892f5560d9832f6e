/*
 * Parses a source file's body as a full compilation unit. It creates a new parser from the body,
 * sets the file's version, runs the compilationUnit rule and packages parser and unit into a
 * ParserOutput.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

class NamedParser implements ParserWrapper {
    /**
     * The only instance, since the constructor is private; ParserWrappers returns it for the NAMED
     * type.
     */
    public static final NamedParser INSTANCE = new NamedParser();

    private NamedParser() {
    }

    @Override
    public ParserOutput parse(SourceFile source) {
        try {
            ApexParser parser = AntlrParserFactory.create(source.getBody());
            parser.setVersion(source.getVersion());
            CompilationUnit unit = parser.compilationUnit();
            // Built after parsing so that ParserOutput captures the errors the parser gathered
            // while running the rule.
            return new ParserOutput(parser, unit);
        } catch (RecognitionException e) {
            // Parsing doesn't use RecognitionExceptions- it adds
            // any to parse exceptions list or internal errors list.
            throw new UnexpectedCodePathException();
        }
    }
}
