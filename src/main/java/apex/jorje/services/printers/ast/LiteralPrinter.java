/*
 * Renders literal nodes as Apex source tokens. Strings are wrapped in single quotes, longs and
 * doubles get an L or D suffix, integers and decimals print via toString, and null, true and false
 * print as keywords.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Literal;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class LiteralPrinter implements Printer<Literal> {
    @Override
    public String print(Literal x, PrintContext ctx) {
        return x.match(new Literal.MatchBlock<String>() {
            @Override
            public String _case(Literal.StringLiteral x) {
                // The stored text is placed between single quotes exactly as it is; no escaping
                // happens here.
                return "'" + x.literal + "'";
            }

            @Override
            public String _case(Literal.IntegerLiteral x) {
                return x.literal.toString();
            }

            @Override
            public String _case(Literal.LongLiteral x) {
                // The suffix marks the type in the printed text, so a long literal of 5 prints as
                // "5L" and a double of 1.5 prints as "1.5D".
                return x.literal + "L";
            }

            @Override
            public String _case(Literal.DoubleLiteral x) {
                return x.literal + "D";
            }

            @Override
            public String _case(Literal.DecimalLiteral x) {
                // Decimal literals print with no suffix, so they look just like their toString
                // result.
                return x.literal.toString();
            }

            @Override
            public String _case(Literal.NullLiteral x) {
                return "null";
            }

            @Override
            public String _case(Literal.TrueLiteral x) {
                return "true";
            }

            @Override
            public String _case(Literal.FalseLiteral x) {
                return "false";
            }
        });
    }
}
