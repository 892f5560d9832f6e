/*
 * Maps each modifier node to its Apex keyword text. Annotations are the only case with structure:
 * "@", then the annotation name, then its parameter list. The identifier printer and the
 * single-parameter printer are passed into the constructor, and the single-parameter printer is
 * wrapped once in a ListPrinter so that a whole parameter list prints in one call.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class ModifierPrinter implements Printer<Modifier> {
    private final Printer<Identifier> identifierPrinter;
    /**
     * Prints a whole parameter list, not a single parameter, because the constructor wraps the
     * injected printer.
     */
    private final Printer<Iterable<AnnotationParameter>> annotationPrinter;

    public ModifierPrinter(Printer<Identifier> identifierPrinter, Printer<AnnotationParameter> annotationPrinter) {
        this.identifierPrinter = identifierPrinter;
        // The parameters are handed to ListPrinter with a single space as the separator and
        // parentheses as the delimiters, unlike the comma separators used for other lists in this
        // package.
        this.annotationPrinter = ListPrinter.create(annotationPrinter, " ", "(", ")");
    }

    @Override
    public String print(Modifier x, final PrintContext ctx) {
        return x.match(new Modifier.MatchBlock<String>() {
            @Override
            public String _case(Modifier.AbstractModifier x) {
                return "abstract";
            }

            @Override
            public String _case(Modifier.Annotation x) {
                // The parameter list is appended straight after the name with no space between
                // them.
                return "@" + identifierPrinter.print(x.name, ctx) +
                    annotationPrinter.print(x.parameters, ctx);
            }

            @Override
            public String _case(Modifier.TestMethodModifier x) {
                // Keywords are written in lowercase, and testmethod is written as one word.
                return "testmethod";
            }

            @Override
            public String _case(Modifier.GlobalModifier x) {
                return "global";
            }

            @Override
            public String _case(Modifier.WebServiceModifier x) {
                return "webservice";
            }

            @Override
            public String _case(Modifier.PublicModifier x) {
                return "public";
            }

            @Override
            public String _case(Modifier.PrivateModifier x) {
                return "private";
            }

            @Override
            public String _case(Modifier.ProtectedModifier x) {
                return "protected";
            }

            @Override
            public String _case(Modifier.WithSharingModifier x) {
                // Only the two sharing modifiers print as two words separated by a space.
                return "with sharing";
            }

            @Override
            public String _case(Modifier.WithoutSharingModifier x) {
                return "without sharing";
            }

            @Override
            public String _case(Modifier.StaticModifier x) {
                return "static";
            }

            @Override
            public String _case(Modifier.TransientModifier x) {
                return "transient";
            }

            @Override
            public String _case(Modifier.FinalModifier x) {
                return "final";
            }

            @Override
            public String _case(Modifier.OverrideModifier x) {
                return "override";
            }

            @Override
            public String _case(Modifier.VirtualModifier x) {
                return "virtual";
            }
        });
    }
}
