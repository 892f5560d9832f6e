/*
 * Node for a throw statement. It builds the thrown expression from the parsed statement and,
 * during validation, checks that the expression's type is an exception for the defining type. When
 * emitted, it evaluates the expression and throws the result with ATHROW. It is always returnable,
 * so a block that ends in a throw counts as returning.
 */
package apex.jorje.semantic.ast.statement;

import static shaded.org.objectweb.asm.Opcodes.ATHROW;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class ThrowStatement extends Statement {
    private final Loc loc;
    private final Expression expression;

    public ThrowStatement(AstNode definingNode, Stmnt.ThrowStmnt stmnt) {
        super(definingNode);
        loc = stmnt.loc;
        expression = AstNodeFactory.create(this, stmnt.expr);
        this.setReturnable(true);
    }

    @Override
    public <T extends Scope>void traverse(AstVisitor<T> visitor, T values) {
        if(visitor.visit(this, values)) {
            expression.traverse(visitor, values);
        }
        visitor.visitEnd(this, values);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // When the expression is already invalid, this node is only marked invalid, with no
        // message of its own. The exception check needs a valid type.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        if (!ExceptionTypeInfoUtil.isException(getDefiningType(), expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(
                "invalid.throw.exception", expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The statement-executed marker is emitted before the expression is evaluated, so it comes
        // ahead of the throw, which never falls through.
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        emitter.emit(loc, ATHROW);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
