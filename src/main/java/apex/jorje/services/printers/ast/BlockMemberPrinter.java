/*
 * Turns one member of a class, trigger or anonymous block into Apex source by matching on the
 * member's kind and handing each part to a printer from the shared PrinterFactory. The
 * static-block, method and property cases put the factory's indent in front themselves.
 * Statements, fields and inner types go whole to their own printers, and this printer adds no
 * indent for them. Parameters print through a list printer built once in the constructor, and
 * property accessors go through printAccessor.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Collections;
import java.util.Optional;

/**
 * Prints a member of a class, trigger or anonymous block at the factory's indent.
 */
public class BlockMemberPrinter implements Printer<BlockMember> {
    private final PrinterFactory factory;
    /**
     * Built once and reused for every method. It joins parameters with ", " and adds nothing
     * around them, because the method case writes the parentheses.
     */
    private final Printer<Iterable<FormalParameter>> formalParametersPrinter;

    public BlockMemberPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.formalParametersPrinter = ListPrinter.create(factory.formalParameterPrinter(), ", ", "", "");
    }

    @Override
    public String print(BlockMember x, PrintContext ctx) {
        // Read once, before the match, so every case in the anonymous match block uses the same
        // indent string.
        final String indent = factory.indent();
        return x.match(new BlockMember.MatchBlock<String>() {
            @Override
            public String _case(BlockMember.StmntBlockMember x) {
                return factory.stmntPrinter().print(x.stmnt, ctx);
            }

            @Override
            public String _case(BlockMember.StaticStmntBlockMember x) {
                // The nested statement printer takes an Optional, so the block's statement is
                // wrapped with Optional.of.
                return indent + "static " + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(BlockMember.FieldMember x) {
                return factory.variableDeclsPrinter().print(x.variableDecls, ctx);
            }

            // When the method has no return type, the name follows the modifiers directly with no
            // extra space.
            @Override
            public String _case(BlockMember.MethodMember x) {
                // A method without a body, as in an interface or an abstract class, ends with ";".
                return indent + factory.modifiersPrinter().print(x.methodDecl.modifiers, ctx) +
                        x.methodDecl.type.map(type -> factory.typeRefPrinter().print(type, ctx) + " ").orElse("") +
                        factory.identifierPrinter().print(x.methodDecl.name, ctx) +
                        "(" + formalParametersPrinter.print(x.methodDecl.formalParameters.values, ctx) + ")" +
                        x.methodDecl.stmnt.map(stmnt -> " " + factory.optionalNestedStmntPrinter().print(Optional.of(stmnt), ctx)).orElse(";");
            }

            @Override
            public String _case(BlockMember.PropertyMember x) {
                PropertyDecl decl = x.propertyDecl;
                // Each accessor that is present adds its own leading space. A property with both
                // prints as "Integer count { get; private set; }" after its modifiers, and one
                // with neither prints as "Integer count { }".
                return indent + factory.modifiersPrinter().print(decl.modifiers, ctx) +
                        factory.typeRefPrinter().print(decl.type, ctx) + " " +
                        factory.identifierPrinter().print(decl.name, ctx) + " {" +
                        decl.getter.map(getter -> printAccessor("get", getter.modifier, getter.stmnt, ctx)).orElse("") +
                        decl.setter.map(setter -> printAccessor("set", setter.modifier, setter.stmnt, ctx)).orElse("") +
                        " }";
            }

            @Override
            public String _case(BlockMember.InnerClassMember x) {
                // The body goes to the matching declaration printer with no indent added here. The
                // class and interface printers start their output with factory.indent().
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(BlockMember.InnerInterfaceMember x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            @Override
            public String _case(BlockMember.InnerEnumMember x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }
        });
    }

    /**
     * Prints " get;" or " private set { ... }".
     */
    private String printAccessor(String keyword, Optional<Modifier> modifier, Optional<Stmnt> stmnt, PrintContext ctx) {
        // The modifiers printer takes a list, so the one optional modifier is wrapped in a
        // one-element list. An accessor without a body ends with ";" instead of a nested block.
        return " " + modifier.map(value -> factory.modifiersPrinter().print(Collections.singletonList(value), ctx)).orElse("") +
                keyword + stmnt.map(body -> " " + factory.optionalNestedStmntPrinter().print(Optional.of(body), ctx)).orElse(";");
    }
}
