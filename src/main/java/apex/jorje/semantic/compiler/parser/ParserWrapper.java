/*
 * Contract for turning a SourceFile into a ParserOutput; Type selects the implementation.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.compiler.SourceFile;

public interface ParserWrapper {

    ParserOutput parse(SourceFile source);

    enum Type {
        ANONYMOUS,
        NAMED
    }
}
