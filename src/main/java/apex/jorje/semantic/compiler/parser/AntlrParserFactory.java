package apex.jorje.semantic.compiler.parser;

import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

/**
 * A convenience class that handles instantiation of {@link ApexParser}s.
 */
public class AntlrParserFactory {
    private AntlrParserFactory() {
    }

    /**
     * Create a parser from an input string.
     *
     * @param source The input to the parser.
     * @return A parser.
     */
    public static ApexParser create(String source) {
        // The lexer reads through a case-insensitive stream, so keywords match whatever their
        // letter case.
        CharStream stream = CaseInsensitiveReaderStream.create(source);
        ApexLexer lexer = new ApexLexer(stream);
        // Tokens are buffered so the parser can look ahead as many tokens as the grammar needs.
        TokenStream tokenStream = new CommonTokenStream(lexer);

        // Every call builds a fresh lexer and parser; none are shared, so each parse keeps its own
        // error lists.
        return new ApexParser(tokenStream);
    }
}
