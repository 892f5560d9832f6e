/*
 * Rebuilds source text from a compiled tree by walking it with a string stack. Each node's
 * visitEnd pops the strings its children left, joins them with punctuation, and pushes the result
 * for its parent. Pops take the last-visited child first, so every join depends on child visit
 * order. Call and constructor nodes share getMethodCallTail to pop a counted argument list. Return
 * statements push a marker on entry so their exit can tell whether an expression was printed.
 */
package apex.jorje.semantic.common;

import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.DottedExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Collectors;

public class PrintVisitor extends AstVisitor<StackScope<String>> {
    private final PrintContext context;
    private final PrinterFactory printer = PrinterUtil.get().getFactory();
    // Distinct instance compared by identity, so it cannot clash with any printed text.
    private static final String RETURN_MARKER = new String("");

    public PrintVisitor() {
        context = new PrintContext();
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public void visitEnd(AssignmentExpression node, StackScope<String> scope) {
        // The right-hand side was visited last and sits on top, so popping it first keeps "lhs =
        // rhs" in source order.
        String rhs = scope.pop();
        String lhs = scope.pop();
        scope.push(lhs + " = " + rhs);
    }

    @Override
    public boolean visit(LiteralExpression node, StackScope<String> scope) {
        return false;
    }

    @Override
    public void visitEnd(LiteralExpression node, StackScope<String> scope) {
        scope.push(printer.literalPrinter().print(node.getLiteralExpr(), context));
    }

    @Override
    public void visitEnd(ReferenceExpression node, StackScope<String> scope) {
        // Pops the prefix and appends the dotted identifiers with a trailing dot, so identifiers i
        // and j give "i.j."; with none, the prefix goes back unchanged.
        String identifiers = node.getJadtIdentifiers().isEmpty() ? "" : printer.dottedIdentifier().print(node.getJadtIdentifiers(), context) + ".";
        scope.push(scope.pop() + identifiers);
    }

    @Override
    public void visitEnd(MethodCallExpression node, StackScope<String> scope) {
        // Arguments are popped first, so the receiver prefix must lie beneath them; for
        // "a.method()" this joins "a." + "method" + "()".
        String methodCallTail = getMethodCallTail(scope, node.getInputParameters().size());
        scope.push(scope.pop() + node.getMethodName() + methodCallTail);
    }

    @Override
    public void visitEnd(NewObjectExpression node, StackScope<String> scope) {
        scope.push("new " + node.getMethodName() + getMethodCallTail(scope, node.getParameters().size()));
    }

    @Override
    public void visitEnd(PostfixExpression node, StackScope<String> scope) {
        scope.push(scope.pop() + printer.postfixOpPrinter().print(node.getOp(), context));
    }

    @Override
    public void visitEnd(PrefixExpression node, StackScope<String> scope) {
        scope.push(printer.prefixOpPrinter().print(node.getOp(), context) + scope.pop());
    }

    @Override
    public void visitEnd(DottedExpression node, StackScope<String> scope) {
        // A no-op dotted expression still pushes an empty string, so a consumer that always pops a
        // prefix finds one; otherwise the target gets a trailing dot.
        String dottedExpr = node.isNoop() ? "" : scope.pop() + ".";
        scope.push(dottedExpr);
    }

    @Override
    public void visitEnd(VariableExpression node, StackScope<String> scope) {
        scope.push(scope.pop() + node.getIdentifier().value);
    }

    @Override
    public void visitEnd(BreakStatement node, StackScope<String> scope) {
        scope.push("break;\n");
    }

    @Override
    public void visitEnd(ContinueStatement node, StackScope<String> scope) {
        scope.push("continue;\n");
    }

    @Override
    public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
        scope.push(scope.pop() + ";\n");
    }

    @Override
    public boolean visit(ReturnStatement node, StackScope<String> scope) {
        // The marker lies under any return expression, so visitEnd can tell how much was pushed.
        scope.push(RETURN_MARKER);
        return true;
    }

    @Override
    public void visitEnd(ReturnStatement node, StackScope<String> scope) {
        // A bare return pushes nothing after the marker set in visit, so the marker is on top.
        String top = scope.pop();
        if (top == RETURN_MARKER) {
            scope.push("return;\n");
        } else {
            // The expression sat above the marker; this second pop discards the marker before the
            // return line is pushed.
            scope.pop();
            scope.push("return " + top + ";\n");
        }
    }

    @Override
    public void visitEnd(SuperMethodCallExpression node, StackScope<String> scope) {
        scope.push("super" + getMethodCallTail(scope, node.getNumParameters()));
    }

    @Override
    public void visitEnd(ThisMethodCallExpression node, StackScope<String> scope) {
        scope.push("this" + getMethodCallTail(scope, node.getNumParameters()));
    }

    @Override
    public void visitEnd(SuperVariableExpression node, StackScope<String> scope) {
        scope.push("super");
    }

    @Override
    public void visitEnd(ThisVariableExpression node, StackScope<String> scope) {
        scope.push("this");
    }

    /**
     * Arguments leave the stack last-first, and pushing each onto the front of a new deque
     * restores source order. For "method(a.foo, bar)" the top is "bar", then "a.foo", which gives
     * the deque [a.foo, bar] and "(a.foo, bar)". Zero parameters yield "()".
     */
    private String getMethodCallTail(StackScope<String> scope, int numParameters) {
        Deque<String> params = new ArrayDeque<>();
        for (int i = 0; i < numParameters; i++) {
            params.push(scope.pop());
        }

        return params.stream().collect(Collectors.joining(", ", "(", ")"));
    }
}
