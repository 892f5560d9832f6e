/*
 * Prints a possibly nested SOQL field path, joining the chain of entities and the final field with
 * dots.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a field path with its entities first, e.g. Account.Owner.Name.
 */
public class FieldIdentifierPrinter implements Printer<FieldIdentifier> {
    private final Printer<Identifier> identifierPrinter;

    public FieldIdentifierPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    @Override
    public String print(FieldIdentifier x, PrintContext ctx) {
        // Recurses on the entity, which is itself a field path. For Account.Owner.Name, the
        // innermost call gives "Account", the next gives "Account.Owner", and this call appends
        // ".Name".
        String entity = x.entity.map(value -> print(value, ctx) + ".").orElse("");
        return entity + identifierPrinter.print(x.field, ctx);
    }
}
