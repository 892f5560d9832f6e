/*
 * Prints an interface declaration in the same shape as ClassDeclPrinter. The differences are a
 * single optional superinterface after "extends" and no implements list. Members come from the
 * nested factory's block member printer, one level deeper than the header.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints an interface like a class: header, members one level deeper, then "}".
 */
public class InterfaceDeclPrinter implements Printer<InterfaceDecl> {
    private final PrinterFactory factory;

    public InterfaceDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(InterfaceDecl x, PrintContext ctx) {
        // Built on every call. Newlines separate the members and one more follows the last, so "}"
        // lands on its own line at the interface's indent.
        final Printer<Iterable<BlockMember>> membersPrinter = ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n", "", "\n");
        return factory.indent() + factory.modifiersPrinter().print(x.modifiers, ctx) +
                "interface " + factory.identifierPrinter().print(x.name, ctx) +
                x.typeArguments.map(arguments -> "<" + ListPrinter.create(factory.identifierPrinter(), ", ", "", "").print(arguments.values, ctx) + ">").orElse("") +
                x.superInterface.map(superInterface -> " extends " + factory.typeRefPrinter().print(superInterface, ctx)).orElse("") +
                " {\n" + membersPrinter.print(x.members.values, ctx) + factory.indent() + "}";
    }
}
