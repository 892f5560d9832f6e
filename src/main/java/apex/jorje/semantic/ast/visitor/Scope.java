/*
 * Defines the enter and leave hooks that a traversal calls around each node kind, push on the way
 * in and pop on the way out. Every hook here is an empty body, so a subclass overrides only the
 * node kinds it reacts to. Which overload runs depends on the static type of the argument, so a
 * caller must pass the concrete node type to reach its hook.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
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
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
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
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * The class is abstract although it declares no abstract methods, so it cannot be used directly
 * and serves as a base for StackScope and SymbolScope.
 */
public abstract class Scope {
    /**
     * Hooks for anonymous classes, classes, enums, interfaces and triggers. SymbolScope leaves all
     * of these empty, so entering a type opens no variable scope and sets no static context by
     * itself.
     */
    public void push(AnonymousClass node) {}
    public void pop(AnonymousClass node) {}

    public void push(UserClass node) {}
    public void pop(UserClass node) {}

    public void push(UserEnum node) {}
    public void pop(UserEnum node) {}

    public void push(UserInterface node) {}
    public void pop(UserInterface node) {}

    public void push(UserTrigger node) {}
    public void pop(UserTrigger node) {}

    /**
     * Expression hooks begin here. No subclass shown overrides any of them, so for both StackScope
     * and SymbolScope these calls have no effect.
     */
    public void push(ArrayLoadExpression node) {}
    public void pop(ArrayLoadExpression node) {}

    public void push(ArrayStoreExpression node) {}
    public void pop(ArrayStoreExpression node) {}

    public void push(AssignmentExpression node) {}
    public void pop(AssignmentExpression node) {}

    public void push(BinaryExpression node) {}
    public void pop(BinaryExpression node) {}

    public void push(BooleanExpression node) {}
    public void pop(BooleanExpression node) {}

    public void push(ClassRefExpression node) {}
    public void pop(ClassRefExpression node) {}

    public void push(InstanceOfExpression node) {}
    public void pop(InstanceOfExpression node) {}

    /**
     * The Java method-call and Java variable hooks are separate overloads from
     * MethodCallExpression and VariableExpression, so overriding one does not affect the other.
     */
    public void push(JavaMethodCallExpression node) {}
    public void pop(JavaMethodCallExpression node) {}

    public void push(JavaVariableExpression node) {}
    public void pop(JavaVariableExpression node) {}

    public void push(LiteralExpression node) {}
    public void pop(LiteralExpression node) {}

    public void push(MethodCallExpression node) {}
    public void pop(MethodCallExpression node) {}

    public void push(NestedExpression node) {}
    public void pop(NestedExpression node) {}

    /**
     * Collection creation comes in init and literal forms for lists, sets and maps, each with its
     * own hooks; the map literal pair sits further down with MapEntryNode.
     */
    public void push(NewListInitExpression node) {}
    public void pop(NewListInitExpression node) {}

    public void push(NewMapInitExpression node) {}
    public void pop(NewMapInitExpression node) {}

    public void push(NewSetInitExpression node) {}
    public void pop(NewSetInitExpression node) {}

    public void push(NewListLiteralExpression node) {}
    public void pop(NewListLiteralExpression node) {}

    public void push(NewObjectExpression node) {}
    public void pop(NewObjectExpression node) {}

    public void push(NewSetLiteralExpression node) {}
    public void pop(NewSetLiteralExpression node) {}

    public void push(NewNameValueObjectExpression node) {}
    public void pop(NewNameValueObjectExpression node) {}

    public void push(PackageVersionExpression node) {}
    public void pop(PackageVersionExpression node) {}

    public void push(PostfixExpression node) {}
    public void pop(PostfixExpression node) {}

    public void push(PrefixExpression node) {}
    public void pop(PrefixExpression node) {}

    public void push(TernaryExpression node) {}
    public void pop(TernaryExpression node) {}

    /**
     * StandardCondition gets its own hooks among the expression hooks, so a subclass can act on a
     * condition separately from the expression it wraps.
     */
    public void push(StandardCondition node) {}
    public void pop(StandardCondition node) {}

    public void push(TriggerVariableExpression node) {}
    public void pop(TriggerVariableExpression node) {}

    public void push(DottedExpression node) {}
    public void pop(DottedExpression node) {}

    /**
     * VariableExpression has only a push hook, so a subclass cannot react when the traversal
     * leaves such a node.
     */
    public void push(VariableExpression node) {}

    /**
     * SymbolScope overrides this pair to open and close a variable scope. Any subclass that
     * overrides one half of a pair should override the other, or its state will drift out of
     * balance across nodes.
     */
    public void push(BlockStatement node) {}
    public void pop(BlockStatement node) {}

    public void push(BreakStatement node) {}
    public void pop(BreakStatement node) {}

    public void push(ContinueStatement node) {}
    public void pop(ContinueStatement node) {}

    /**
     * Each DML statement kind has its own pair of hooks, so an action that applies to all of them
     * must be overridden six times.
     */
    public void push(DmlDeleteStatement node) {}
    public void pop(DmlDeleteStatement node) {}

    public void push(DmlInsertStatement node) {}
    public void pop(DmlInsertStatement node) {}

    public void push(DmlMergeStatement node) {}
    public void pop(DmlMergeStatement node) {}

    public void push(DmlUndeleteStatement node) {}
    public void pop(DmlUndeleteStatement node) {}

    public void push(DmlUpdateStatement node) {}
    public void pop(DmlUpdateStatement node) {}

    public void push(DmlUpsertStatement node) {}
    public void pop(DmlUpsertStatement node) {}

    /**
     * SymbolScope overrides the ForEach and ForLoop pairs, but not the do or while pairs, so only
     * the first two open a variable scope there.
     */
    public void push(DoLoopStatement node) {}
    public void pop(DoLoopStatement node) {}

    public void push(ExpressionStatement node) {}
    public void pop(ExpressionStatement node) {}

    public void push(ForEachStatement node) {}
    public void pop(ForEachStatement node) {}

    public void push(ForLoopStatement node) {}
    public void pop(ForLoopStatement node) {}

    /**
     * FieldDeclaration and FieldDeclarationStatements are distinct from the Field member hooks
     * further down; SymbolScope sets the static context on Field only.
     */
    public void push(FieldDeclaration node) {}
    public void pop(FieldDeclaration node) {}

    public void push(FieldDeclarationStatements node) {}
    public void pop(FieldDeclarationStatements node) {}

    public void push(IfBlockStatement node) {}
    public void pop(IfBlockStatement node) {}

    public void push(IfElseBlockStatement node) {}
    public void pop(IfElseBlockStatement node) {}

    public void push(ReturnStatement node) {}
    public void pop(ReturnStatement node) {}

    public void push(RunAsBlockStatement node) {}
    public void pop(RunAsBlockStatement node) {}

    public void push(ThrowStatement node) {}
    public void pop(ThrowStatement node) {}

    /**
     * Variable declaration hooks do not add locals in SymbolScope; locals come from the enclosing
     * node's getLocals when that node's scope is pushed.
     */
    public void push(VariableDeclaration node) {}
    public void pop(VariableDeclaration node) {}

    public void push(VariableDeclarationStatements node) {}
    public void pop(VariableDeclarationStatements node) {}

    public void push(WhileLoopStatement node) {}
    public void pop(WhileLoopStatement node) {}

    /**
     * Bind expression hooks sit beside the SOQL and SOSL hooks.
     */
    public void push(BindExpressions node) {}
    public void pop(BindExpressions node) {}

    public void push(SoqlExpression node) {}
    public void pop(SoqlExpression node) {}

    public void push(SoslExpression node) {}
    public void pop(SoslExpression node) {}

    public void push(NewMapLiteralExpression node) {}
    public void pop(NewMapLiteralExpression node) {}

    public void push(MapEntryNode node) {}
    public void pop(MapEntryNode node) {}

    /**
     * SymbolScope pushes the catch block's locals here, separately from the surrounding try
     * statement, whose hooks it leaves empty.
     */
    public void push(CatchBlockStatement node) {}
    public void pop(CatchBlockStatement node) {}

    public void push(TryCatchFinallyBlockStatement node) {}
    public void pop(TryCatchFinallyBlockStatement node) {}

    /**
     * Member hooks; SymbolScope uses the Field and Method pairs to set and clear the static
     * context and leaves Property empty.
     */
    public void push(Property node) {}
    public void pop(Property node) {}

    public void push(Field node) {}
    public void pop(Field node) {}

    public void push(Method node) {}
    public void pop(Method node) {}

    public void push(BridgeMethodCreator node) {}
    public void pop(BridgeMethodCreator node) {}

    /**
     * Both overloads name their parameter userClassMethods even though the second takes
     * UserExceptionMethods; the overload chosen still follows the argument type.
     */
    public void push(UserClassMethods userClassMethods) {}
    public void pop(UserClassMethods userClassMethods) {}

    public void push(UserExceptionMethods userClassMethods) {}
    public void pop(UserExceptionMethods userClassMethods) {}

    /**
     * SymbolScope overrides this pair to force an instance context while the preamble is visited.
     */
    public void push(ConstructorPreamble node) {}
    public void pop(ConstructorPreamble node) {}
}
