/*
 * Lets any printer handle Optional values: it puts fixed text around a present value and prints
 * another fixed text in place of an empty one.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

/**
 * Prints an optional value between a prefix and a suffix, or a fixed text when it is absent.
 */
public class OptionalPrinter<T> implements Printer<Optional<T>> {
    private final Printer<T> printer;
    private final String absent;
    private final String prefix;
    private final String suffix;

    private OptionalPrinter(Printer<T> printer, String absent, String prefix, String suffix) {
        this.printer = printer;
        this.absent = absent;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * In the arguments, the absent text comes before the prefix and the suffix.
     */
    public static <T> OptionalPrinter<T> create(Printer<T> printer, String absent, String prefix, String suffix) {
        return new OptionalPrinter<>(printer, absent, prefix, suffix);
    }

    @Override
    public String print(Optional<T> x, PrintContext ctx) {
        // With prefix " = ", suffix "" and absent ";", a present value v prints as " = v" and an
        // empty Optional prints as ";". The inner printer is not called when the Optional is
        // empty.
        return x.map(value -> prefix + printer.print(value, ctx) + suffix).orElse(absent);
    }
}
