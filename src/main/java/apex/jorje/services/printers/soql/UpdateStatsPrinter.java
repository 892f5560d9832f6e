/*
 * Maps each of the two update-stats options to its keyword pair, which the search printer adds
 * after a space at the end of a search.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.UpdateStats;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class UpdateStatsPrinter implements Printer<UpdateStats> {
    @Override
    public String print(UpdateStats x, PrintContext ctx) {
        return x.match(new UpdateStats.MatchBlock<String>() {
            @Override
            public String _case(UpdateStats.UpdateTracking x) {
                return "UPDATE TRACKING";
            }

            @Override
            public String _case(UpdateStats.UpdateViewstat x) {
                return "UPDATE VIEWSTAT";
            }
        });
    }
}
