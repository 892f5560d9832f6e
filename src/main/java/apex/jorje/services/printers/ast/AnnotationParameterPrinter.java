/*
 * Turns an annotation parameter back into source text by dispatching on its two variants: a bare
 * string, or a key with a true, false or string value.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.Identifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class AnnotationParameterPrinter implements Printer<AnnotationParameter> {
    private final Printer<Identifier> identifierPrinter;

    public AnnotationParameterPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    @Override
    public String print(AnnotationParameter x, PrintContext ctx) {
        return x.match(new AnnotationParameter.MatchBlock<String>() {
            @Override
            public String _case(AnnotationParameter.AnnotationString x) {
                // The value is placed between single quotes unchanged, so value abc prints as
                // 'abc'.
                return "'" + x.value + "'";
            }

            @Override
            public String _case(AnnotationParameter.AnnotationKeyValue x) {
                // Key and value are joined by "=" with no spaces, so key readOnly with a true
                // value prints readOnly=true, and key label with string value x prints label='x'.
                return identifierPrinter.print(x.key, ctx) + "=" + x.value.match(new AnnotationValue.MatchBlock<String>() {
                    @Override
                    public String _case(AnnotationValue.TrueAnnotationValue x) {
                        return "true";
                    }

                    @Override
                    public String _case(AnnotationValue.FalseAnnotationValue x) {
                        return "false";
                    }

                    @Override
                    public String _case(AnnotationValue.StringAnnotationValue x) {
                        // Quoted the same way as the bare string case.
                        return "'" + x.value + "'";
                    }
                });
            }
        });
    }
}
