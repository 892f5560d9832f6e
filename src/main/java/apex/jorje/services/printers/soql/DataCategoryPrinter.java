/*
 * Prints one data category filter of a SOQL WITH clause: the group, the operator keyword, then the
 * categories. A match maps the operator to its keyword. A list printer built in the constructor
 * adds the parentheses when the filter has several categories.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.DataCategoryOp;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints one data category filter, e.g. Geography__c AT (Europe__c, Asia__c); a single category
 * prints without parentheses.
 */
public class DataCategoryPrinter implements Printer<DataCategory> {
    private final Printer<Identifier> identifierPrinter;
    private final Printer<Iterable<Identifier>> categoriesPrinter;

    public DataCategoryPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
        // Joins categories with ", " inside "(" and ")". It is used whenever the number of
        // categories is not exactly one.
        this.categoriesPrinter = ListPrinter.create(identifierPrinter, ", ", "(", ")");
    }

    @Override
    public String print(DataCategory x, PrintContext ctx) {
        String op = x.op.match(new DataCategoryOp.MatchBlock<String>() {
            @Override
            public String _case(DataCategoryOp.At x) {
                return "AT";
            }

            @Override
            public String _case(DataCategoryOp.Above x) {
                return "ABOVE";
            }

            @Override
            public String _case(DataCategoryOp.Below x) {
                return "BELOW";
            }

            @Override
            public String _case(DataCategoryOp.AboveOrBelow x) {
                return "ABOVE_OR_BELOW";
            }
        });
        // One category prints bare, as in "Geography__c BELOW Europe__c". An empty list also takes
        // the parenthesized branch.
        String categories = x.categories.size() == 1
                ? identifierPrinter.print(x.categories.get(0), ctx)
                : categoriesPrinter.print(x.categories, ctx);
        return identifierPrinter.print(x.group, ctx) + " " + op + " " + categories;
    }
}
