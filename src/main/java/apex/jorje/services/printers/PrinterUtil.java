package apex.jorje.services.printers;

import apex.jorje.data.ast.TypeRef;

/**
 * Holds the printer factory of the outermost indent level, shared by all callers.
 */
public class PrinterUtil {
    /**
     * One shared instance; its factory is built once with an empty indent, so everything printed
     * from it starts at column zero.
     */
    private static final PrinterUtil INSTANCE = new PrinterUtil();

    private final PrinterFactory factory = new PrinterFactory("");

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }

    /**
     * Prints a type reference as source, e.g. List<String>.
     */
    public static String print(TypeRef typeRef) {
        // Each call gets a fresh PrintContext, so nothing recorded while printing one type
        // reference carries over to the next.
        return INSTANCE.factory.typeRefPrinter().print(typeRef, new PrintContext());
    }
}
