/*
 * Builds the loop-variable parts of an enhanced for statement: an optional declaration statement
 * and a store expression that writes the loop variable by name, returned together as a
 * ForEachVariable.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Optional;

class ForEachInitFactory {
    private ForEachInitFactory() {}

    public static ForEachVariable create(ForEachStatement definingNode, ForControl.EnhancedForControl forControl) {
        // When the loop names a type, a synthetic variable declaration statement is built with no
        // modifiers and no initializer. Otherwise Statement.NOOP stands in as the declaration.
        Statement declaration = forControl.type.map(value -> AstNodeFactory.create(definingNode,
                        Stmnt._VariableDeclStmnt(VariableDecls._VariableDecls(Collections.emptyList(), value,
                                Lists.newArrayList(VariableDecl._VariableDecl(forControl.init.name, Optional.empty()))))))
                .orElse(Statement.NOOP);
        // Built for every loop whether or not a declaration exists, targeting the unqualified loop
        // variable name.
        Expression expression = AstNodeFactory.createStore(definingNode, JadtFactory.variableExpr(Optional.empty(), forControl.init.name));

        return new ForEachVariable(declaration, expression);
    }

    /**
     * Pairs the declaration, possibly Statement.NOOP, with the store expression. The constructor
     * takes the declaration first and the expression second.
     */
    public static class ForEachVariable {
        public final Expression expression;
        public final Statement declaration;

        public ForEachVariable(Statement declaration, Expression expression) {
            this.expression = expression;
            this.declaration = declaration;
        }
    }
}
