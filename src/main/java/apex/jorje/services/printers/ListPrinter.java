package apex.jorje.services.printers;

import java.util.Iterator;

/**
 * Prints the elements of a list with one printer, joined by a separator and wrapped in a prefix
 * and a suffix. An empty list prints as the empty string, without prefix or suffix.
 */
public class ListPrinter<T> implements Printer<Iterable<T>> {
    private final Printer<T> printer;
    private final String separator;
    private final String prefix;
    private final String suffix;

    private ListPrinter(Printer<T> printer, String separator, String prefix, String suffix) {
        this.printer = printer;
        this.separator = separator;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static <T> ListPrinter<T> create(Printer<T> printer, String separator, String prefix, String suffix) {
        return new ListPrinter<>(printer, separator, prefix, suffix);
    }

    @Override
    public String print(Iterable<T> x, PrintContext ctx) {
        Iterator<T> iterator = x.iterator();
        // An empty list returns here, before the prefix, so neither prefix nor suffix is printed.
        if (!iterator.hasNext()) {
            return "";
        }
        // The separator goes only between elements: a, b and c with ", " between and "(" and ")"
        // around print "(a, b, c)".
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(printer.print(iterator.next(), ctx));
        while (iterator.hasNext()) {
            builder.append(separator).append(printer.print(iterator.next(), ctx));
        }
        return builder.append(suffix).toString();
    }
}
