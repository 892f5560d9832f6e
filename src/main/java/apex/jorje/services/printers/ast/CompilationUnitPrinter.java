/*
 * Prints a whole compilation unit according to its kind. Triggers are assembled here, anonymous
 * blocks go through a list printer, and enum, class and interface bodies go to the matching
 * factory printer. An invalid unit prints a fixed placeholder.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class CompilationUnitPrinter implements Printer<CompilationUnit> {
    private final PrinterFactory factory;
    private final Printer<Identifier> identifierPrinter;
    private final Printer<GroupedList<TriggerUsage>> triggerUsagesPrinter;

    /**
     * The identifier and trigger-usage printers are fetched once here and reused on every print
     * call.
     */
    public CompilationUnitPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.identifierPrinter = factory.identifierPrinter();
        this.triggerUsagesPrinter = factory.triggerUsagesPrinter();
    }

    @Override
    public String print(CompilationUnit x, PrintContext ctx) {
        return x.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                StringBuilder builder = new StringBuilder();
                // The factory's indent comes before the header and again before the closing brace.
                builder.append(factory.indent());
                builder.append("trigger ");
                builder.append(identifierPrinter.print(x.name, ctx));
                builder.append(" on ");
                builder.append(identifierPrinter.print(x.target, ctx));
                builder.append(" ");
                // A bulk flag adds "bulk " only when present, after the space appended just before
                // it, so the output runs "trigger T on Account " then "bulk " then the usages.
                builder.append(x.bulk.map(triggerBulk -> "bulk ").orElse(""));
                builder.append(triggerUsagesPrinter.print(x.usages, ctx));
                builder.append(" {\n");
                // Members use the nested factory's block member printer, while the header and
                // closing brace use this factory's indent.
                final Printer<Iterable<BlockMember>> listMemberPrinter = ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n", "", "\n");
                builder.append(listMemberPrinter.print(x.members.values, ctx));
                builder.append(factory.indent());
                builder.append("}");
                return builder.toString();
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit x) {
                // Anonymous block members use this factory's own block member printer, with no
                // header or braces, so the unit prints as just its members joined by the list
                // strings.
                return ListPrinter.create(factory.blockMemberPrinter(), "\n", "", "").print(x.members, ctx);
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(CompilationUnit.InvalidDeclUnit x) {
                return "invalid decl unit";
            }
        });
    }
}
