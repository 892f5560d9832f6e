package apex.jorje.services.printers;

/**
 * Prints a node of the data AST back to source text.
 */
public interface Printer<T> {
    /**
     * One context is passed through a whole print, so state recorded by nested printers reaches
     * the caller.
     */
    String print(T x, PrintContext ctx);
}
