/*
 * Represents a whole if / else-if / else chain. Its children are the IfBlockStatement branches
 * followed by one else statement, which is Statement.NOOP when the source has no else. During emit
 * each branch jumps to the shared exit label read through getExit, and this node places that label
 * after the else. A new label is then created, so the label must be read while this node is
 * emitting.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

import shaded.org.objectweb.asm.Label;

public class IfElseBlockStatement extends Statement {
    private final List<IfBlockStatement> ifBlockStatements;
    private final Statement elseStatement;
    private final Loc loc;

    /**
     * A live concatenated view with the else always last, so traverse and validate visit the NOOP
     * else too.
     */
    private final Iterable<Statement> statements;
    private Label exit;

    public IfElseBlockStatement(AstNode definingNode, Stmnt.IfElseBlock stmnt) {
        super(definingNode);
        loc = Location.from(stmnt);

        // Each branch receives this node as its parent, so it can reach the exit label and the
        // location.
        ifBlockStatements = MoreIterables.filterNullTransform(stmnt.ifBlocks, ifBlock -> new IfBlockStatement(this, ifBlock));

        elseStatement =
                stmnt.elseBlock
                        .map(value -> AstNodeFactory.create(this, value.stmnt))
                        .orElse(Statement.NOOP);

        // Combined view
        statements = Iterables.concat(ifBlockStatements, Collections.singletonList(elseStatement));

        // Returnability is derived from every branch together with the else.
        setReturnable(statements);

        // Must exist before any branch emits, because each branch reads it through getExit.
        exit = new Label();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Statement statement : statements) {
            statement.validate(symbols, scope);
        }

        // Marked invalid when any branch or the else is invalid.
        if (scope.getErrors().isInvalid(ifBlockStatements, elseStatement)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // if
        for (IfBlockStatement ifBlockStatement : ifBlockStatements) {
            ifBlockStatement.emit(emitter);
        }

        // else
        elseStatement.emit(emitter);
        // With no else in the source, a statement-executed record is emitted at the chain's
        // location for the path where no branch was taken.
        if (elseStatement == NOOP) {
            emitter.emitStatementExecuted(loc, true, true);
        }

        // Placed after the else code, so branches that jumped here skip the else.
        emitter.emit(exit);

        // Fresh exit label for the next emit of this block
        exit = new Label();
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Returns the label currently in use. After emit finishes, this is a fresh label that nothing
     * has jumped to yet.
     */
    public Label getExit() {
        return exit;
    }
}
