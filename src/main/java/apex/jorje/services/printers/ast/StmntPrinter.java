/*
 * Turns each kind of Apex statement node back into source text, one match case per statement kind,
 * each returning a single string. Sub-parts such as expressions, nested blocks, if/else, catch and
 * finally blocks, declarations, loop controls and switch cases are handed to printers obtained
 * from the shared PrinterFactory. Lists and optional parts go through ListPrinter and
 * OptionalPrinter, built fresh on each call with the separators and affixes that case needs. The
 * same PrintContext is threaded through every nested call.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class StmntPrinter implements Printer<Stmnt> {
    /**
     * Read once from the factory at construction and fixed afterwards, so this printer adds the
     * same prefix to a statement whatever its nesting depth.
     */
    private final String indent;
    private final PrinterFactory factory;


    public StmntPrinter(PrinterFactory factory) {
        indent = factory.indent();
        this.factory = factory;
    }

    @Override
    public String print(Stmnt x, final PrintContext ctx) {
        // Dispatches on the concrete statement kind; every case except variable declarations
        // starts its output with the indent.
        return x.match(new Stmnt.MatchBlock<String>() {
            @Override
            public String _case(Stmnt.BlockStmnt x) {
                // The statement is wrapped in Optional.of so the block can go through the same
                // optional-nested-statement printer used for loop and try bodies.
                return indent + factory.optionalNestedStmntPrinter().print(Optional.of(x), ctx);
            }

            @Override
            public String _case(Stmnt.ExpressionStmnt x) {
                return indent + factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.ReturnStmnt x) {
                // The keyword is written with no trailing space; any space before the returned
                // value comes only from the affix strings given to this optional printer.
                final Printer<Optional<Expr>> optionalExpr =
                        OptionalPrinter.create(factory.exprPrinter(), "", " ", "");
                return indent + "return" + optionalExpr.print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.ThrowStmnt x) {
                return indent + "throw " + factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.BreakStmnt x) {
                return indent + "break;";
            }

            @Override
            public String _case(Stmnt.ContinueStmnt x) {
                return indent + "continue;";
            }

            @Override
            public String _case(Stmnt.DmlInsertStmnt x) {
                return indent + "insert " + factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.DmlUpdateStmnt x) {
                return indent + "update " + factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.DmlUpsertStmnt x) {
                // The field identifier printer is given empty affixes, so whatever it produces is
                // appended straight after the expression, before the semicolon.
                final Printer<Optional<FieldIdentifier>> optionalExpr =
                        OptionalPrinter.create(factory.fieldIdentifierPrinter(), "", "", "");
                return indent + "upsert " + factory.exprPrinter().print(x.expr, ctx) +
                       optionalExpr.print(x.id, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.DmlDeleteStmnt x) {
                return indent + "delete " + factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.DmlUndeleteStmnt x) {
                return indent + "undelete " + factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.DmlMergeStmnt x) {
                // Both operands go through the expression printer and are joined by one space,
                // e.g. "merge a b;".
                return indent + "merge " + factory.exprPrinter().print(x.expr1, ctx) + " " +
                        factory.exprPrinter().print(x.expr2, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.WhileLoop x) {
                // The body is optional, so the nested printer decides what follows "while(cond) "
                // when no body is present.
                return indent + "while(" + factory.exprPrinter().print(x.condition, ctx) + ") " +
                        factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.DoLoop x) {
                // The body is printed recursively through this printer, so it carries its own
                // indent. A semicolon follows the closing parenthesis of the condition.
                return indent + "do\n" + print(x.stmnt, ctx) +
                        "while(" + factory.exprPrinter().print(x.condition, ctx) + ");";
            }

            @Override
            public String _case(Stmnt.IfElseBlock x) {
                // The first if block gets the "if " prefix and later ones are joined with "else if
                // ", so blocks A and B print as "if A else if B", followed by the else block if
                // there is one.
                final Printer<Iterable<IfBlock>> ifBlockListPrinter =
                        ListPrinter.create(factory.ifBlockPrinter(), "else if ", "if ", "");
                final Printer<Optional<ElseBlock>> optionalElseBlock =
                        OptionalPrinter.create(factory.elseBlockPrinter(), "", "", "");

                return indent + ifBlockListPrinter.print(x.ifBlocks, ctx) +
                        optionalElseBlock.print(x.elseBlock, ctx);
            }

            @Override
            public String _case(Stmnt.RunAsBlock x) {
                // The keyword is emitted in lower case, and the nested block follows the closing
                // parenthesis with no space added here.
                return indent + "system.runas(" +
                        factory.exprListPrinter().print(x.inputParameters.values, ctx) +
                        ")" + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(Stmnt.TryCatchFinallyBlock x) {
                final Printer<Iterable<CatchBlock>> catchBlockListPrinter =
                        ListPrinter.create(factory.catchBlockPrinter(), "catch ", "catch ", "");
                final Printer<Optional<FinallyBlock>> optionalFinallyBlock =
                        OptionalPrinter.create(factory.finallyBlockPrinter(), "", "", "");

                return indent + "try " +
                        factory.optionalNestedStmntPrinter().print(Optional.of(x.tryBlock), ctx) +
                        catchBlockListPrinter.print(x.catchBlocks, ctx) +
                        optionalFinallyBlock.print(x.finallyBlock, ctx);
            }

            @Override
            public String _case(Stmnt.VariableDeclStmnt x) {
                // No indent is prepended here; the result is exactly what the
                // variable-declarations printer returns.
                return factory.variableDeclsPrinter().print(x.variableDecls, ctx);
            }

            @Override
            public String _case(Stmnt.ForLoop x) {
                return indent + "for (" + factory.forControlPrinter().print(x.forControl, ctx) + ") " +
                        factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.SwitchStatement x) {
                // Cases are joined with newlines only; the closing brace is appended with no
                // indent of its own.
                final Printer<Iterable<Case>> caseListPrinter = ListPrinter.create(factory.casePrinter(), "\n", "", "");

                return indent + "switch (" + factory.exprPrinter().print(x.expr, ctx) + ") {\n" +
                        caseListPrinter.print(x.cases, ctx) + "}";
            }
        });
    }
}
