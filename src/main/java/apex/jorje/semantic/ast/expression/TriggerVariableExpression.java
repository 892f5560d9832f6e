/*
 * Resolves a trigger context variable by name during validation, gives this expression that
 * variable's type, and emits the variable's function at emit time. Traversal visits only this
 * node, since it has no children. Emit reads the variable found by validate, so validate must run
 * first and succeed.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class TriggerVariableExpression extends Expression {
    private final Loc loc;
    private final String name;

    /**
     * Null until validate runs. It stays null when the lookup fails, and then the node is marked
     * invalid and its type is never set.
     */
    private TriggerVariable variable;

    public TriggerVariableExpression(AstNode definingNode, Expr.TriggerVariableExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.name = x.variable.value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The lookup is keyed by the defining type as well as the name, so the same name can
        // resolve differently in different types.
        variable = symbols.getTriggerVariable(getDefiningType(), name);
        if (variable == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", name));
        }
        else {
            setType(variable.getType());
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A synthetic location is passed here, not this node's stored loc.
        emitter.emit(Loc._SyntheticLoc(), variable.getFunction());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
