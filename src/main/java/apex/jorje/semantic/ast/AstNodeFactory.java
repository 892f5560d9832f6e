/*
 * Converts parser data nodes into semantic AST nodes: statements, expressions, compilation units,
 * properties, field declarations and annotations. Most converters visit the parser's tagged union
 * through its MatchBlock and pick one node constructor per variant, passing the enclosing
 * definingNode down to each new node. A null input, and a few variants, yield the shared INVALID
 * sentinel of the result type instead of a node. The list helpers map each element through the
 * single-item converters. createStore handles assignment targets separately from the read-side
 * expression converter.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IllegalStoreExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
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
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Static factory utility methods for converting parser-output data types into
 * semantic AST nodes.
 */
public final class AstNodeFactory {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private AstNodeFactory() {}

    /**
     * Maps one parser statement to its semantic node by matching its variant, and a null statement
     * gives Statement.INVALID. Each constructed node receives definingNode along with the matched
     * parser variant.
     */
    public static Statement create(AstNode definingNode, Stmnt stmnt) {
        return stmnt == null
                ? Statement.INVALID
                : stmnt.match(
                        new Stmnt.MatchBlock<Statement>() {
                            @Override
                            public Statement _case(Stmnt.ForLoop loop) {
                                // A for loop matches a second time, on its control. An enhanced
                                // (for-each) control becomes a ForEachStatement and a C-style
                                // control becomes a ForLoopStatement, and both get the whole loop
                                // as well as the matched control. A null forControl gives
                                // Statement.INVALID instead of calling match on null.
                                return loop.forControl == null
                                        ? Statement.INVALID
                                        : loop.forControl.match(
                                                new ForControl.MatchBlock<Statement>() {
                                                    public Statement _case(
                                                            ForControl.EnhancedForControl x) {
                                                        return new ForEachStatement(
                                                                definingNode, loop, x);
                                                    }

                                                    public Statement _case(
                                                            ForControl.CStyleForControl x) {
                                                        return new ForLoopStatement(
                                                                definingNode, loop, x);
                                                    }
                                                });
                            }

                            public Statement _case(Stmnt.BlockStmnt x) {
                                return new BlockStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.ExpressionStmnt x) {
                                return new ExpressionStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.ReturnStmnt x) {
                                return new ReturnStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.ThrowStmnt x) {
                                return new ThrowStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.BreakStmnt x) {
                                return new BreakStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.ContinueStmnt x) {
                                return new ContinueStatement(definingNode, x);
                            }

                            // Each DML form (insert, update, upsert, delete, undelete, merge) has
                            // its own node type, chosen here by the parser variant rather than by
                            // a flag.
                            public Statement _case(Stmnt.DmlInsertStmnt x) {
                                return new DmlInsertStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                                return new DmlUpdateStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                                return new DmlUpsertStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                                return new DmlDeleteStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                                return new DmlUndeleteStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.DmlMergeStmnt x) {
                                return new DmlMergeStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.WhileLoop x) {
                                return new WhileLoopStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.DoLoop x) {
                                return new DoLoopStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.IfElseBlock x) {
                                return new IfElseBlockStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.RunAsBlock x) {
                                return new RunAsBlockStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                                return new TryCatchFinallyBlockStatement(definingNode, x);
                            }

                            public Statement _case(Stmnt.VariableDeclStmnt x) {
                                return new VariableDeclarationStatements(definingNode, x);
                            }

                            // A switch statement produces no node of its own here; it maps to
                            // Statement.INVALID, just as a null input does.
                            public Statement _case(Stmnt.SwitchStatement x) {
                                return Statement.INVALID;
                            }
                        });
    }

    /**
     * Accepts a declaration only when both it and its name are non-null. For example, filtering
     * three declarations where one has a null name passes two through.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER = new Predicate<VariableDecl>() {
        @Override
        public boolean apply(VariableDecl variable) {
            return variable != null && variable.name != null;
        }
    };

    /**
     * Builds the read-side node for an expression by matching its variant, and a null expression
     * gives Expression.INVALID. Assignment targets go through createStore instead, because array,
     * variable and nested expressions get different nodes there.
     */
    public static Expression create(AstNode definingNode, Expr expr) {
        return expr == null
                ? Expression.INVALID
                : expr.match(
                        new Expr.MatchBlock<Expression>() {
                            public Expression _case(Expr.AssignmentExpr x) {
                                return new AssignmentExpression(definingNode, x);
                            }

                            public Expression _case(Expr.TernaryExpr x) {
                                return new TernaryExpression(definingNode, x);
                            }

                            public Expression _case(Expr.PrefixExpr x) {
                                return new PrefixExpression(definingNode, x);
                            }

                            public Expression _case(Expr.BinaryExpr x) {
                                return new BinaryExpression(definingNode, x);
                            }

                            public Expression _case(Expr.InstanceOf x) {
                                return new InstanceOfExpression(definingNode, x);
                            }

                            public Expression _case(Expr.BooleanExpr x) {
                                return new BooleanExpression(definingNode, x);
                            }

                            public Expression _case(Expr.TriggerVariableExpr x) {
                                return new TriggerVariableExpression(definingNode, x);
                            }

                            public Expression _case(Expr.PackageVersionExpr x) {
                                return new PackageVersionExpression(definingNode, x);
                            }

                            public Expression _case(Expr.PostfixExpr x) {
                                return new PostfixExpression(definingNode, x);
                            }

                            // In this read path an array access becomes a load; createStore turns
                            // the same ArrayExpr into an ArrayStoreExpression.
                            public Expression _case(Expr.ArrayExpr x) {
                                return new ArrayLoadExpression(definingNode, x);
                            }

                            // Variables use VariableExpression's createLoad factory rather than a
                            // constructor; createStore uses its createStore counterpart.
                            public Expression _case(Expr.VariableExpr x) {
                                return VariableExpression.createLoad(definingNode, x);
                            }

                            public Expression _case(Expr.MethodCallExpr x) {
                                return new MethodCallExpression(definingNode, x);
                            }

                            public Expression _case(Expr.JavaMethodCallExpr x) {
                                return new JavaMethodCallExpression(definingNode, x);
                            }

                            public Expression _case(Expr.JavaVariableExpr x) {
                                return new JavaVariableExpression(definingNode, x);
                            }

                            public Expression _case(Expr.SuperMethodCallExpr x) {
                                return new SuperMethodCallExpression(definingNode, x);
                            }

                            public Expression _case(Expr.SuperVariableExpr x) {
                                return new SuperVariableExpression(definingNode, x);
                            }

                            public Expression _case(Expr.ThisMethodCallExpr x) {
                                return new ThisMethodCallExpression(definingNode, x);
                            }

                            public Expression _case(Expr.ThisVariableExpr x) {
                                return new ThisVariableExpression(definingNode, x);
                            }

                            public Expression _case(Expr.ClassRefExpr x) {
                                return new ClassRefExpression(definingNode, x);
                            }

                            public Expression _case(Expr.LiteralExpr x) {
                                return new LiteralExpression(definingNode, x);
                            }

                            // Object creation matches again on the creator kind: set, map or list
                            // (init or literal), name-value, or a plain object. Each node gets
                            // both the outer NewExpr and the matched creator, and a null creator
                            // gives Expression.INVALID. The parameter named expr here hides the
                            // method's own expr argument, so inside this case expr is the NewExpr.
                            public Expression _case(Expr.NewExpr expr) {
                                return expr.creator == null
                                        ? Expression.INVALID
                                        : expr.creator.match(new ObjectCreator.MatchBlock<Expression>() {
                                            @Override
                                            public Expression _case(ObjectCreator.SetInitCreator x) {
                                                return new NewSetInitExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(ObjectCreator.SetLiteralCreator x) {
                                                return new NewSetLiteralExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(
                                                    ObjectCreator.MapLiteralCreator x) {
                                                return new NewMapLiteralExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(
                                                    final ObjectCreator.MapInitCreator x) {
                                                return new NewMapInitExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(ObjectCreator.NameValueCreator x) {
                                                return new NewNameValueObjectExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(
                                                    final ObjectCreator.ListLiteralCreator x) {
                                                return new NewListLiteralExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(ObjectCreator.NormalObjectCreator x) {
                                                return new NewObjectExpression(definingNode, expr, x);
                                            }

                                            @Override
                                            public Expression _case(
                                                    final ObjectCreator.ListInitCreator x) {
                                                return new NewListInitExpression(definingNode, expr, x);
                                            }
                                        });
                            }

                            public Expression _case(Expr.NestedExpr x) {
                                return new NestedExpression(definingNode, x);
                            }

                            public Expression _case(Expr.SoqlExpr x) {
                                return new SoqlExpression(definingNode, x);
                            }

                            public Expression _case(Expr.SoslExpr x) {
                                return new SoslExpression(definingNode, x);
                            }
                        });
    }

    /**
     * Builds the top-level node for a parsed unit. The Errors sink reaches triggers, classes,
     * interfaces and anonymous blocks but not enums. definingType reaches classes, enums and
     * interfaces but not triggers or anonymous blocks. A null unit or an InvalidDeclUnit gives
     * Compilation.INVALID.
     */
    public static Compilation create(
            final Errors errors,
            final SourceFile source,
            final AstNode definingType,
            CompilationUnit unit) {
        return unit == null
                ? Compilation.INVALID
                : unit.match(
                        new CompilationUnit.MatchBlock<Compilation>() {
                            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                                return new UserTrigger(errors, source, x);
                            }

                            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                                return new UserClass(errors, source, definingType, x);
                            }

                            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                                return new UserEnum(source, definingType, x);
                            }

                            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                                return new UserInterface(errors, source, definingType, x);
                            }

                            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                                return new AnonymousClass(errors, source, x);
                            }

                            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                                return Compilation.INVALID;
                            }
                        });
    }

    /**
     * Wraps a property declaration with no null check of its own; the Property constructor
     * receives the error sink and enclosing node directly.
     */
    public static Property create(Errors errors, AstNode definingNode, PropertyDecl propertyDecl) {
        return new Property(errors, definingNode, propertyDecl);
    }

    /**
     * Wraps the declarations in a new VariableDeclStmnt, so FieldDeclarationStatements is built
     * from the same statement shape that VariableDeclarationStatements receives in create(AstNode,
     * Stmnt).
     */
    public static FieldDeclarationStatements create(
            AstNode definingNode, VariableDecls variableDecls) {
        return new FieldDeclarationStatements(definingNode, new Stmnt.VariableDeclStmnt(variableDecls));
    }

    /**
     * Turns a property member into a field declaration with one variable that carries the
     * property's modifiers, type and name and has no initializer, then reuses the VariableDecls
     * overload above. For example, a property named count of type Integer yields a field count of
     * type Integer with an empty initializer. property and its propertyDecl are dereferenced
     * without checks, so both must be non-null.
     */
    public static FieldDeclarationStatements create(
            AstNode definingNode, BlockMember.PropertyMember property) {
        PropertyDecl propertyDecl = property.propertyDecl;

        return AstNodeFactory.create(
                definingNode,
                VariableDecls._VariableDecls(
                        propertyDecl.modifiers,
                        propertyDecl.type,
                        Lists.newArrayList(
                                VariableDecl._VariableDecl(propertyDecl.name, Optional.<Expr>empty()))));
    }

    /**
     * Returns an empty list for a null collection. Otherwise Guava's Collections2.filter gives a
     * live view that skips null elements rather than a copy, so later changes to the source show
     * through. For [a, null, b] the view has size 2 and yields a then b.
     */
    public static <T> Collection<T> filterNotNull(Collection<T> elements) {
        return elements == null
                ? Collections.emptyList()
                : Collections2.filter(elements, Predicates.notNull());
    }

    /**
     * Wraps a parser annotation modifier in a semantic Annotation node; unlike the other
     * converters, no definingNode is passed.
     */
    public static Annotation create(Modifier.Annotation annotation) {
        return new Annotation(annotation);
    }

    /**
     * Sends each grouped expression through create(AstNode, Expr), so a null element becomes
     * Expression.INVALID rather than being dropped, and the output has one entry per input. The
     * source size is handed to MoreIterables.toUnmodifiableList. A null expressions argument, or a
     * null values field, throws NullPointerException.
     */
    public static List<Expression> createExpressions(
            final AstNode definingNode, GroupedList<Expr> expressions) {
        return expressions
                .values
                .stream()
                .map(expr -> AstNodeFactory.create(definingNode, expr))
                .collect(MoreIterables.toUnmodifiableList(expressions.values.size()));
    }

    /**
     * Works like createExpressions but for statements: a null element becomes Statement.INVALID
     * instead of being removed, so the output has one entry per input.
     */
    public static List<Statement> createStatements(
            final AstNode definingNode, GroupedList<Stmnt> statements) {
        return statements
                .values
                .stream()
                .map(stmnt -> AstNodeFactory.create(definingNode, stmnt))
                .collect(MoreIterables.toUnmodifiableList(statements.values.size()));
    }

    /**
     * Builds a loop body. A null Optional gives Statement.INVALID, a present statement goes
     * through create(AstNode, Stmnt), and an empty Optional becomes a StatementExecuted made by
     * createReal at definingNode's location. orElse evaluates its argument eagerly, so that
     * StatementExecuted is built on every non-null call, even when a statement is present.
     * definingNode must also be non-null for getLoc.
     */
    public static Statement createLoopStatement(AstNode definingNode, Optional<Stmnt> optional) {
        return optional == null
                ? Statement.INVALID
                : optional
                        .<Statement>map(stmnt -> AstNodeFactory.create(definingNode, stmnt))
                        .orElse(StatementExecuted.createReal(definingNode, definingNode.getLoc(), true, false));
    }

    /**
     * Builds the node for an assignment target, and a null target gives Expression.INVALID. Only
     * an array access, a variable or a nested expression becomes a store node. Every other variant
     * falls to _default and becomes an IllegalStoreExpression, so for example a MethodCallExpr
     * passed here still yields a node rather than INVALID.
     */
    public static Expression createStore(AstNode definingNode, Expr expr) {
        return expr == null
                ? Expression.INVALID
                : expr.match(
                        new Expr.MatchBlockWithDefault<Expression>() {
                            public Expression _case(Expr.ArrayExpr x) {
                                return new ArrayStoreExpression(definingNode, x);
                            }

                            public Expression _case(Expr.VariableExpr x) {
                                // Variables use the store-side factory, mirroring createLoad in
                                // create(AstNode, Expr).
                                return VariableExpression.createStore(definingNode, x);
                            }

                            // A nested target gets its own store node instead of the read-side
                            // NestedExpression.
                            public Expression _case(Expr.NestedExpr x) {
                                return new NestedStoreExpression(definingNode, x);
                            }

                            @Override
                            protected Expression _default(Expr x) {
                                return new IllegalStoreExpression(definingNode, x);
                            }
                        });
    }
}
