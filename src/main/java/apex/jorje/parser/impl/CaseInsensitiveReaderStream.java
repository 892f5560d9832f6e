/*
 * Character stream for the lexer that reads all input from a String up front. Lookahead is
 * lower-cased, while the stored data keeps its original case.
 */
package apex.jorje.parser.impl;

import apex.jorje.services.exception.UnhandledException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.antlr.runtime.ANTLRReaderStream;

public class CaseInsensitiveReaderStream extends ANTLRReaderStream {
    private CaseInsensitiveReaderStream(Reader source) throws IOException {
        super(source);
    }

    /**
     * Reading from a StringReader is not expected to fail, so the checked IOException is wrapped
     * in UnhandledException.
     */
    public static CaseInsensitiveReaderStream create(String source) {
        try {
            return new CaseInsensitiveReaderStream(new StringReader(source));
        } catch (IOException x) {
            throw new UnhandledException("Failed to create " + CaseInsensitiveReaderStream.class.getSimpleName(), x);
        }
    }

    // Lookahead returns lower-cased characters so the lexer matches case-insensitively.
    public int LA(int i) {
        if (i == 0) {
            return 0;
        } else {
            if (i < 0) {
                // Negative lookahead is shifted by one, so LA(-1) reads data[p-1]. Positions past
                // the end return -1 (EOF).
                ++i;
            }

            return this.p + i - 1 >= this.n ? -1 : Character.toLowerCase(this.data[this.p + i - 1]);
        }
    }
}
