/*
 * Turns an Apex expression tree back into source text and adds parentheses only where precedence
 * requires them. print scores the node with ExprPrecedenceComparator, matches on its variant, and
 * prints each child operand through bracket, which scores the child and calls print again.
 * Operators, types, literals, creators, identifiers and queries go to printers taken from the
 * factory at the moment each case runs. Apart from the factory, the class holds no state, so one
 * instance can print any number of trees.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class ExprPrinter implements Printer<Expr> {
    /**
     * Source of every non-expression printer used below; each case asks it for a printer at print
     * time instead of keeping its own copies.
     */
    private final PrinterFactory factory;
    
    public ExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    /**
     * Prints the receiver before a dot, or nothing when there is no receiver. The receiver is
     * compared against the score of the expression that holds it, so a looser receiver is
     * bracketed, and the result always ends with a dot.
     */
    private String printDottedExpr(Optional<DottedExpr> x, Integer outerPrecedence, PrintContext ctx) {
        if(x.isPresent()) {
            return bracket(x.get().expr, outerPrecedence, false, ctx) + ".";
        } else {
            return "";
        }
    }

    @Override
    public String print(Expr x, final PrintContext ctx) {
        // Computed once for the node being printed and shared by every bracket call in the match
        // below, so all children are measured against the same parent score.
        final Integer score = ExprPrecedenceComparator.INSTANCE.score(x);

        return x.match(new Expr.MatchBlock<String>() {

            @Override
            public String _case(Expr.AssignmentExpr x) {
                // The left side is bracketed even on an equal score but the right side is not. A
                // right operand that scores the same as this assignment therefore prints bare, so
                // a chain like a = b = c needs no parentheses when both assignments score alike.
                return bracket(x.left, score, true, ctx) + " " + factory.assignmentOpPrinter().print(x.op, ctx) + " " + bracket(x.right, score, false, ctx);
            }

            @Override
            public String _case(Expr.TernaryExpr x) {
                // Only the condition is bracketed on an equal score. Branches that score the same
                // as this ternary print bare, which lets a ternary nested in the false branch
                // print without parentheses.
                return bracket(x.condition, score, true, ctx) + " ? " + bracket(x.trueExpr, score, false, ctx) + " : " + bracket(x.falseExpr, score, false, ctx);
            }

            @Override
            public String _case(Expr.PrefixExpr x) {
                // The operand is bracketed only when it scores strictly lower. No space is
                // inserted, so a cast prints as "(T)" followed directly by the operand.
                return factory.prefixOpPrinter().print(x.op, ctx) + bracket(x.expr, score, false, ctx);
            }

            @Override
            public String _case(Expr.BinaryExpr x) {
                // Both operands are bracketed on an equal score. If a - b - c is stored as a
                // subtraction whose left child is another subtraction with the same score, it
                // prints as (a - b) - c, so the grouping stays explicit on both sides.
                return bracket(x.left, score, true, ctx) + " " + factory.binaryOpPrinter().print(x.op, ctx) + " " + bracket(x.right, score, true, ctx);
            }

            @Override
            public String _case(Expr.InstanceOf x) {
                // Only the tested expression goes through bracket; the type after instanceof is
                // printed as is.
                return bracket(x.expr, score, true, ctx) + " instanceof " + factory.typeRefPrinter().print(x.type, ctx);
            }

            @Override
            public String _case(Expr.BooleanExpr x) {
                return bracket(x.left, score, true, ctx) + " " + factory.booleanOpPrinter().print(x.op, ctx) + " " + bracket(x.right, score, true, ctx);
            }

            @Override
            public String _case(Expr.TriggerVariableExpr x) {
                return "Trigger." + factory.identifierPrinter().print(x.variable, ctx);
            }

            @Override
            public String _case(Expr.PackageVersionExpr x) {
                // A structured version prints as major.minor, so a 3 and 2 give
                // "Package.Version.3.2"; a request version prints "Package.Version.Request".
                return "Package.Version." + x.version.match(new VersionRef.MatchBlock<String>() {
                    @Override
                    public String _case(VersionRef.StructuredVersion x) {
                        return x.major + "." + x.minor;
                    }

                    @Override
                    public String _case(VersionRef.RequestVersion x) {
                        return "Request";
                    }
                });
            }

            @Override
            public String _case(Expr.PostfixExpr x) {
                return bracket(x.expr, score, false, ctx) + factory.postfixOpPrinter().print(x.op, ctx);
            }

            @Override
            public String _case(Expr.ArrayExpr x) {
                // The index sits inside its own square brackets, so it goes straight to print with
                // no precedence check; only the array expression in front is bracketed.
                return  bracket(x.expr, score, false, ctx) + "[" + print(x.index, ctx) + "]";
            }

            @Override
            public String _case(Expr.VariableExpr x) {
                // The receiver, if any, is measured against this node's score and ends in a dot,
                // so the dotted names follow it directly.
                return printDottedExpr(x.dottedExpr, score, ctx) + factory.dottedIdentifier().print(x.names, ctx);
            }

            @Override
            public String _case(Expr.MethodCallExpr x) {
                return printDottedExpr(x.dottedExpr, score, ctx) + factory.dottedIdentifier().print(x.names, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.JavaMethodCallExpr x) {
                // Java calls and Java variables get the literal marker "java : " in front of the
                // dotted names and have no receiver.
                return "java : " + factory.dottedIdentifier().print(x.names, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.JavaVariableExpr x) {
                return "java : " + factory.dottedIdentifier().print(x.names, ctx);
            }

            @Override
            public String _case(Expr.SuperMethodCallExpr x) {
                return "super(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.SuperVariableExpr x) {
                return "super";
            }

            @Override
            public String _case(Expr.ThisMethodCallExpr x) {
                return "this(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.ThisVariableExpr x) {
                return "this";
            }

            @Override
            public String _case(Expr.ClassRefExpr x) {
                return factory.typeRefPrinter().print(x.type, ctx) + ".class";
            }

            @Override
            public String _case(Expr.LiteralExpr x) {
                return factory.literalPrinter().print(x.literal, ctx);
            }

            @Override
            public String _case(Expr.NewExpr x) {
                return "new " + factory.objectCreatorPrinter().print(x.creator, ctx);
            }

            @Override
            public String _case(Expr.NestedExpr x) {
                // The stored parentheses are reproduced with a space inside each one. The inner
                // expression goes through print, so it becomes the new root for precedence checks
                // and is not bracketed a second time.
                return "( " + print(x.expr, ctx) + " )";
            }

            @Override
            public String _case(Expr.SoqlExpr x) {
                // SOQL and SOSL bodies come from their own printers and are enclosed in square
                // brackets.
                return "[" + factory.queryPrinter().print(x.query, ctx) + "]";
            }

            @Override
            public String _case(Expr.SoslExpr x) {
                return "[" + factory.searchPrinter().print(x.search, ctx) + "]";
            }
        });
    }

    /**
     * Wraps a child expression in parentheses when printing it bare would let it bind differently
     * under the parent operator. A child that scores lower than its parent is always bracketed. An
     * equal score is bracketed only when bracketOnEquals is true, which callers pass for both
     * operands of binary and boolean forms, the left operand of assignment forms and the condition
     * of a ternary.
     */
    private String bracket(Expr expr, Integer outerPrecedence, boolean bracketOnEquals, PrintContext ctx) {
        // Both scores are boxed Integers, so a null score would make the compareTo call below
        // throw NullPointerException.
        Integer innerPrecedence = ExprPrecedenceComparator.INSTANCE.score(expr);
        int comparison = innerPrecedence.compareTo(outerPrecedence);
        // A negative comparison means the child binds more loosely than its parent. For example,
        // an inner score of 3 under an outer score of 5 gives a negative result, so the child is
        // wrapped; a score of 5 under 5 is wrapped only when bracketOnEquals is true.
        boolean needsBracket = comparison < 0 || (comparison == 0 && bracketOnEquals);
        return needsBracket ? ("(" + print(expr, ctx) + ")") : print(expr, ctx);
    }
}
