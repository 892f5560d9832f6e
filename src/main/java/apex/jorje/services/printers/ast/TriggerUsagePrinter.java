/*
 * Prints a trigger usage as its timing word followed by its action word, such as "before insert".
 * The two lookups are fixed match blocks kept in static fields and shared by all calls, since they
 * hold no state and ignore the context.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class TriggerUsagePrinter implements Printer<TriggerUsage> {

    /**
     * Each timing word ends in a space so it can be concatenated directly with the action word.
     */
    private static final TriggerWhen.MatchBlock<String> whenMatchBlock = new TriggerWhen.MatchBlock<String>() {

        @Override
        public String _case(TriggerWhen.TriggerBefore x) {
            return "before ";
        }

        @Override
        public String _case(TriggerWhen.TriggerAfter x) {
            return "after ";
        }
    };

    /**
     * Action words carry no surrounding spaces; the separator comes entirely from the timing word.
     */
    private static final TriggerAction.MatchBlock<String> actionMatchBlock =
            new TriggerAction.MatchBlock<String>() {

                @Override
                public String _case(TriggerAction.TriggerInsert x) {
                    return "insert";
                }

                @Override
                public String _case(TriggerAction.TriggerUpdate x) {
                    return "update";
                }

                @Override
                public String _case(TriggerAction.TriggerDelete x) {
                    return "delete";
                }

                @Override
                public String _case(TriggerAction.TriggerUndelete x) {
                    return "undelete";
                }
            };

    @Override
    public String print(TriggerUsage x, PrintContext ctx) {
        // For a before-update usage this yields "before " + "update" = "before update".
        return x.when.match(whenMatchBlock) +
                x.action.match(actionMatchBlock);
    }
}
