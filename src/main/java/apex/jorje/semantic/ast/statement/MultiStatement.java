package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * A generated statement made of several nodes. The nodes are visited and validated in order, and
 * the given Emit writes the code, so it decides what is emitted around them.
 */
public class MultiStatement extends Statement {
    private final Loc loc;
    private final List<AstNode> statements;
    private final Emit emit;

    public MultiStatement(AstNode definingNode, Loc loc, List<AstNode> statements, Emit emit) {
        super(definingNode);
        this.loc = loc;
        // The list is held as passed, so later changes by the caller show up in traversal and
        // validation.
        this.statements = statements;
        this.emit = emit;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // If visit returns false, all the nodes are skipped, but visitEnd still runs.
        if (visitor.visit(this, scope)) {
            for (AstNode statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every node is validated, so each invalid one reports its own errors.
        for (AstNode statement : statements) {
            statement.validate(symbols, scope);
            if (scope.getErrors().isInvalid(statement)) {
                scope.getErrors().markInvalid(this);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The nodes are not emitted here. Whatever the Emit writes is the whole output of this
        // statement.
        emit.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
