/*
 * Prints an enum declaration: indent, modifiers, "enum", the name, then its constants inside
 * braces.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.stream.Collectors;

public class EnumDeclPrinter implements Printer<EnumDecl> {
    private final PrinterFactory factory;
    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final Printer<Identifier> identifierPrinter;

    public EnumDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.modifiersPrinter = factory.modifiersPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(EnumDecl x, PrintContext ctx) {
        StringBuilder builder = new StringBuilder(factory.indent());
        // Modifiers are appended directly before "enum ", so any space after them must come from
        // the modifiers printer.
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("enum ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(" {\n");
        // Each constant goes on its own line, prefixed with the nested factory's indent and joined
        // by ",\n"; constants A and B give that indent and A, a comma and newline, then that
        // indent and B.
        String enums = x.members.values.stream()
                .map(identifier -> factory.nestedPrinterFactory().indent() + factory.identifierPrinter().print(identifier, ctx))
                .collect(Collectors.joining(",\n"));
        // The newline after the last constant is added only when constants exist, so an empty enum
        // prints "{\n" followed by the indent and "}".
        builder.append(enums).append(enums.isEmpty() ? "" : "\n");
        builder.append(factory.indent());
        builder.append("}");
        return builder.toString();
    }
}
