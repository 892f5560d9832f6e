/*
 * Turns the init clause of a classic for loop into the statements that run before it. A typed
 * clause such as for (Integer i = 0, j; ...) becomes one variable declaration statement holding
 * every name, with or without an initializer. An untyped clause such as i = 0, j = 1 becomes one
 * expression statement per name. An absent clause, a null value or a null type gives an empty
 * list. Each statement is built through AstNodeFactory with the loop statement as its defining
 * node.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Holds only a static method, so the constructor is private.
 */
class ForLoopInitFactory {
    private ForLoopInitFactory() {}

    /**
     * Create a new list of statements for a for loop init declarations
     *
     * @param definingNode the context AST node
     * @return the parse FOR loop init
     */
    public static List<Statement> create(ForLoopStatement definingNode, Loc loc, Optional<ForInits> forInits) {
        return forInits
                .map(value -> value == null || value.type == null
                        ? Collections.<Statement>emptyList() : value.type
                        .map(typeRef -> {
                            // block declaration (for (LocalVariableDeclaration ...)
                            ImmutableList.Builder<VariableDecl> builder = ImmutableList.builder();
                            for (ForInit forInit : value.inits) {
                                // A null initializer becomes an empty Optional, so the variable is
                                // declared without a value.
                                Optional<Expr> assignment = forInit.expr == null ? Optional.empty() : Optional.of(forInit.expr);
                                builder.add(VariableDecl._VariableDecl(forInit.name, assignment));
                            }

                            // return the new statement list with a single variable declaration!
                            return ImmutableList.of(
                                    AstNodeFactory.create(definingNode, Stmnt._VariableDeclStmnt(
                                            VariableDecls._VariableDecls(Collections.emptyList(), typeRef, builder.build()))));
                        })
                        .orElseGet(() -> {
                            // list of expression declaration: e.g. a=1, b=0
                            ImmutableList.Builder<Statement> builder = ImmutableList.builder();
                            for (ForInit forInit : value.inits) {
                                Expr declaration = JadtFactory.variableExpr(Optional.empty(), forInit.name);
                                // Without an initializer, the bare variable reference is used as
                                // the statement. Otherwise a synthetic-located assignment is
                                // built, and every statement takes the location passed in.
                                Expr assignment = forInit.expr == null ? declaration : Expr._AssignmentExpr(
                                        declaration, AssignmentOp._Equals(Loc._SyntheticLoc()), forInit.expr);
                                Stmnt.ExpressionStmnt stmnt = (Stmnt.ExpressionStmnt) Stmnt._ExpressionStmnt(loc, assignment);
                                builder.add(AstNodeFactory.create(definingNode, stmnt));
                            }

                            return builder.build();
                        }))
                .orElse(Collections.emptyList());
    }
}
