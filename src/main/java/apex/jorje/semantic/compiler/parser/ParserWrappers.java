package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.exception.UnexpectedCodePathException;

public class ParserWrappers {
    /**
     * ANONYMOUS and NAMED map to their singletons. A null type makes the switch throw
     * NullPointerException, and only an added constant reaches default.
     */
    public static ParserWrapper get(ParserWrapper.Type type) {
        switch (type) {
        case ANONYMOUS:
            return AnonymousParser.INSTANCE;
        case NAMED:
            return NamedParser.INSTANCE;
        default:
            throw new UnexpectedCodePathException();
        }
    }
}
