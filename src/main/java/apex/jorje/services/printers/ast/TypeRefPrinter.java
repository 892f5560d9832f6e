/*
 * Prints a type reference as source text: the optional Java reference, then the dotted class name,
 * then any type arguments in angle brackets, or for arrays the element type followed by "[]". Type
 * arguments are printed by a list printer that calls back into this same printer, so nested
 * generics such as a map of lists resolve recursively.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

public class TypeRefPrinter implements Printer<TypeRef> {
    private final Printer<Iterable<Identifier>> dottedIdentifierPrinter;
    private final Printer<Optional<JavaRef>> javaRefPrinter;
    private final Printer<Optional<Iterable<TypeRef>>> optionalTypeListPrinter;

    public TypeRefPrinter(
            Printer<Iterable<Identifier>> dottedIdentifierPrinter,
            Printer<Optional<JavaRef>> javaRefPrinter) {
        this.dottedIdentifierPrinter = dottedIdentifierPrinter;
        this.javaRefPrinter = javaRefPrinter;

        // Passing this makes the list printer recursive: each argument is printed as a TypeRef,
        // joined by ", " and wrapped in "<" and ">", e.g. "<String, List<Integer>>".
        Printer<Iterable<TypeRef>> typeListPrinter =
                ListPrinter.create(this, ", ", "<", ">");
        this.optionalTypeListPrinter = OptionalPrinter.create(typeListPrinter, "", "", "");
    }

    @Override
    public String print(final TypeRef typeRef, final PrintContext ctx) {
        return typeRef.match(new TypeRef.MatchBlock<String>() {
            @Override
            public String _case(TypeRef.ClassTypeRef x) {
                String javaRef = javaRefPrinter.print(x.javaRef, ctx);
                // The raw cast changes only the static type of the field's value, so it can be
                // handed to the optional list printer.
                @SuppressWarnings("unchecked")
                Optional<Iterable<TypeRef>> typeArguments = (Optional) x.typeArguments;
                return javaRef + dottedIdentifierPrinter.print(x.className, ctx) +
                        optionalTypeListPrinter.print(typeArguments, ctx);
            }

            @Override
            public String _case(TypeRef.ArrayTypeRef x) {
                // Matching the held type with this same block recurses once per dimension, so a
                // two-dimensional array of String prints as "String[][]".
                return x.heldType.match(this) + "[]";
            }
        });
    }
}
