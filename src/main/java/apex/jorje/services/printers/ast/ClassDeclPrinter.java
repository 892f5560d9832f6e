/*
 * Prints a class declaration as Apex source in this order: indent, modifiers, "class", the name,
 * optional type parameters, an optional superclass, the implemented interfaces, then the body.
 * Members print through a block member printer from the nested factory, so they sit one level
 * deeper than the header.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a class header, then its members one level deeper, then "}" at the class's indent.
 */
public class ClassDeclPrinter implements Printer<ClassDecl> {
    private final PrinterFactory factory;

    public ClassDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(ClassDecl x, PrintContext ctx) {
        final Printer<Iterable<TypeRef>> interfacesPrinter = ListPrinter.create(factory.typeRefPrinter(), ", ", " implements ", "");
        // Members are joined by newlines and one more newline follows the last one, so the closing
        // brace starts its own line at the class's indent.
        final Printer<Iterable<BlockMember>> membersPrinter = ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n", "", "\n");
        // Type parameters are plain identifiers joined by ", " inside angle brackets. The "
        // extends " part prints only when a superclass is present.
        return factory.indent() + factory.modifiersPrinter().print(x.modifiers, ctx) +
                "class " + factory.identifierPrinter().print(x.name, ctx) +
                x.typeArguments.map(arguments -> "<" + ListPrinter.create(factory.identifierPrinter(), ", ", "", "").print(arguments.values, ctx) + ">").orElse("") +
                x.superClass.map(superClass -> " extends " + factory.typeRefPrinter().print(superClass, ctx)).orElse("") +
                interfacesPrinter.print(x.interfaces, ctx) +
                " {\n" + membersPrinter.print(x.members.values, ctx) + factory.indent() + "}";
    }
}
