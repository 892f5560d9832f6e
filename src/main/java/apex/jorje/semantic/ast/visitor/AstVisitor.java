/*
 * Declares the hooks every tree walk goes through: one visit and one visitEnd overload per node
 * class. Each node's traverse picks its overload by passing itself. A node calls visit on entry,
 * walks its children only when visit answered true, and then calls visitEnd. In
 * DmlUpsertStatement, DoLoopStatement and MultiStatement, visitEnd runs whether or not the
 * children were walked. The same scope object of type T goes to every hook and every child, so
 * state built up during a walk lives in the scope or in the visitor. A subclass overrides only the
 * overloads it needs, and can change defaultVisit to flip every other answer at once.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BindExpressions;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.DottedExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MapEntryNode;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NestedStoreExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * Base of every tree walk. A node's traverse calls visit on the way in and visitEnd on the way out;
 * visit decides whether the node's children are walked. Every visit answers {@link #defaultVisit()}
 * and every visitEnd does nothing until a subclass overrides it.
 *
 * @param <T> the scope carried through the walk
 */
public abstract class AstVisitor<T extends Scope> {

    /**
     * The answer of every visit that is not overridden: true, so children are walked.
     */
    protected boolean defaultVisit() {
        // Overriding this is how a visitor prunes everywhere: ApiVersionVisitor answers false
        // here, so its walk stops at any node whose visit it does not override.
        return true;
    }

    /**
     * Java picks an overload at compile time from the argument's static type, so a node reaches
     * this pair only by passing itself typed as an AnonymousClass; a new node class needs its own
     * pair here to be told apart.
     */
    public boolean visit(AnonymousClass node, T scope) {
        return defaultVisit();
    }

    /**
     * Every visitEnd in this class is empty, so an override never needs to call super.
     */
    public void visitEnd(AnonymousClass node, T scope) {
    }

    /**
     * ApiVersionVisitor, with a ValueScope<Version> as T, overrides this to read the version
     * annotation and answers false, so it visits nothing inside the class.
     */
    public boolean visit(UserClass node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClass node, T scope) {
    }

    /**
     * Overridden the same way by ApiVersionVisitor, whose answer false keeps its walk at the
     * top-level enum.
     */
    public boolean visit(UserEnum node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserEnum node, T scope) {
    }

    public boolean visit(UserInterface node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserInterface node, T scope) {
    }

    /**
     * ApiVersionVisitor also reads triggers here; AnonymousClass and UserInterface keep the
     * default pair, so that visitor takes no version from them.
     */
    public boolean visit(UserTrigger node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserTrigger node, T scope) {
    }

    /**
     * DoLoopStatement wraps its condition in a StandardCondition and traverses it after the body,
     * so hooks on a loop condition run after every hook of that body.
     */
    public boolean visit(StandardCondition node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(StandardCondition node, T scope) {
    }

    public boolean visit(ArrayLoadExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayLoadExpression node, T scope) {
    }

    public boolean visit(ArrayStoreExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayStoreExpression node, T scope) {
    }

    public boolean visit(AssignmentExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AssignmentExpression node, T scope) {
    }

    public boolean visit(BinaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BinaryExpression node, T scope) {
    }

    public boolean visit(BindExpressions node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BindExpressions node, T scope) {
    }

    public boolean visit(BooleanExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BooleanExpression node, T scope) {
    }

    public boolean visit(ClassRefExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ClassRefExpression node, T scope) {
    }

    public boolean visit(DottedExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DottedExpression node, T scope) {
    }

    public boolean visit(InstanceOfExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(InstanceOfExpression node, T scope) {
    }

    public boolean visit(JavaMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaMethodCallExpression node, T scope) {
    }

    public boolean visit(JavaVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaVariableExpression node, T scope) {
    }

    public boolean visit(LiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(LiteralExpression node, T scope) {
    }

    public boolean visit(MapEntryNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MapEntryNode node, T scope) {
    }

    public boolean visit(MethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MethodCallExpression node, T scope) {
    }

    public boolean visit(NestedExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NestedExpression node, T scope) {
    }

    public boolean visit(NestedStoreExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NestedStoreExpression node, T scope) {
    }

    public boolean visit(NewListInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListInitExpression node, T scope) {
    }

    public boolean visit(NewListLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListLiteralExpression node, T scope) {
    }

    public boolean visit(NewMapInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapInitExpression node, T scope) {
    }

    public boolean visit(NewMapLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapLiteralExpression node, T scope) {
    }

    public boolean visit(NewNameValueObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewNameValueObjectExpression node, T scope) {
    }

    public boolean visit(NewObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewObjectExpression node, T scope) {
    }

    public boolean visit(NewSetInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetInitExpression node, T scope) {
    }

    public boolean visit(NewSetLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetLiteralExpression node, T scope) {
    }

    public boolean visit(PackageVersionExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PackageVersionExpression node, T scope) {
    }

    public boolean visit(PostfixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PostfixExpression node, T scope) {
    }

    public boolean visit(PrefixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PrefixExpression node, T scope) {
    }

    public boolean visit(ReferenceExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReferenceExpression node, T scope) {
    }

    public boolean visit(SoqlExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoqlExpression node, T scope) {
    }

    public boolean visit(SoslExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoslExpression node, T scope) {
    }

    public boolean visit(SuperMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperMethodCallExpression node, T scope) {
    }

    public boolean visit(SuperVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperVariableExpression node, T scope) {
    }

    public boolean visit(TernaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TernaryExpression node, T scope) {
    }

    public boolean visit(ThisMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisMethodCallExpression node, T scope) {
    }

    public boolean visit(ThisVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisVariableExpression node, T scope) {
    }

    public boolean visit(TriggerVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TriggerVariableExpression node, T scope) {
    }

    public boolean visit(VariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableExpression node, T scope) {
    }

    public boolean visit(Field node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Field node, T scope) {
    }

    public boolean visit(Method node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Method node, T scope) {
    }

    public boolean visit(Parameter node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Parameter node, T scope) {
    }

    public boolean visit(Property node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Property node, T scope) {
    }

    /**
     * ApiVersionVisitor does not reach annotations through this hook; it stops at the top-level
     * type and reads the annotations from the defining type's modifiers instead.
     */
    public boolean visit(Annotation node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Annotation node, T scope) {
    }

    public boolean visit(AnnotationParameter node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AnnotationParameter node, T scope) {
    }

    public boolean visit(ModifierNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ModifierNode node, T scope) {
    }

    public boolean visit(BlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BlockStatement node, T scope) {
    }

    public boolean visit(BreakStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BreakStatement node, T scope) {
    }

    public boolean visit(CatchBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(CatchBlockStatement node, T scope) {
    }

    public boolean visit(ContinueStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ContinueStatement node, T scope) {
    }

    public boolean visit(DmlDeleteStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlDeleteStatement node, T scope) {
    }

    public boolean visit(DmlInsertStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlInsertStatement node, T scope) {
    }

    public boolean visit(DmlMergeStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlMergeStatement node, T scope) {
    }

    public boolean visit(DmlUndeleteStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUndeleteStatement node, T scope) {
    }

    public boolean visit(DmlUpdateStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUpdateStatement node, T scope) {
    }

    /**
     * DmlUpsertStatement calls this before walking its records expression; answering false skips
     * that expression.
     */
    public boolean visit(DmlUpsertStatement node, T scope) {
        return defaultVisit();
    }

    /**
     * Runs after the records expression, or straight after visit when visit answered false.
     */
    public void visitEnd(DmlUpsertStatement node, T scope) {
    }

    /**
     * Answering true walks the loop body first and then its condition.
     */
    public boolean visit(DoLoopStatement node, T scope) {
        return defaultVisit();
    }

    /**
     * Runs after both children, so state a visitor set up for the loop in visit can be undone
     * here.
     */
    public void visitEnd(DoLoopStatement node, T scope) {
    }

    public boolean visit(ExpressionStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ExpressionStatement node, T scope) {
    }

    public boolean visit(FieldDeclaration node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclaration node, T scope) {
    }

    public boolean visit(FieldDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclarationStatements node, T scope) {
    }

    public boolean visit(ForEachStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForEachStatement node, T scope) {
    }

    public boolean visit(ForLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForLoopStatement node, T scope) {
    }

    public boolean visit(IfBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfBlockStatement node, T scope) {
    }

    public boolean visit(IfElseBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfElseBlockStatement node, T scope) {
    }

    public boolean visit(ReturnStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReturnStatement node, T scope) {
    }

    public boolean visit(RunAsBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(RunAsBlockStatement node, T scope) {
    }

    /**
     * A MultiStatement's children are its nodes in list order; with an empty list, visitEnd
     * follows visit directly.
     */
    public boolean visit(MultiStatement node, T scope) {
        return defaultVisit();
    }

    /**
     * Generated nodes based on SimpleStatement have an empty traverse, so no hook in this class is
     * called for them, whereas a MultiStatement always calls both of its hooks.
     */
    public void visitEnd(MultiStatement node, T scope) {
    }

    /**
     * StatementExecuted ignores this answer: it has no children, and its visitEnd is called right
     * after either way.
     */
    public boolean visit(StatementExecuted node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(StatementExecuted node, T scope) {
    }

    public boolean visit(ThrowStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThrowStatement node, T scope) {
    }

    public boolean visit(TryCatchFinallyBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TryCatchFinallyBlockStatement node, T scope) {
    }

    public boolean visit(VariableDeclaration node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclaration node, T scope) {
    }

    public boolean visit(VariableDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclarationStatements node, T scope) {
    }

    public boolean visit(WhileLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(WhileLoopStatement node, T scope) {
    }
}
