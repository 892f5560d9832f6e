/*
 * Represents a braced sequence of statements: it builds child nodes from the parsed block, walks
 * them for visitors, validates them in order, and emits them. Validation records the constructor
 * call carried by the block's first statement, and then runs an unreachable-statement check whose
 * strictness depends on the code unit's version. emit(Emitter) leaves out every statement that
 * carries a constructor call. ConstructorPreambleStatement emits such a statement separately
 * through emit(Emitter, int).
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
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.util.List;

public class BlockStatement extends Statement {
    private final List<Statement> statements;
    private final Loc loc;
    /**
     * A fresh local-variable scope for this block, handed out through getLocals; this class never
     * pushes it itself.
     */
    private final LocalVariableScope locals;

    public BlockStatement(AstNode definingNode, Stmnt.BlockStmnt stmnt) {
        super(definingNode);

        this.loc = Location.from(stmnt);
        this.statements = AstNodeFactory.createStatements(this, stmnt.stmnts);
        this.locals = new LocalVariableScope();

        // Returnability comes from the children's isReturnable flags through
        // MoreIterables.ensureAny. The version-based checker and the enclosing constructs read
        // this flag.
        setReturnable(MoreIterables.ensureAny(statements, Statement::isReturnable));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The block is pushed before visit so that the visitor and the children see it as the
        // enclosing scope. When visit returns false the children are skipped, but visitEnd and pop
        // still run, which keeps the scope stack balanced.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (final Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (final Statement statement : statements) {
                statement.validate(symbols, scope);
                // The scope tracks the position inside the block, so only the statement it reports
                // as first can set this block's constructor call.
                if (scope.isFirstStatementInBlock()) {
                    setConstructorCall(statement.getConstructorCall());
                }
                // The position advances after the first-statement check. Moving it earlier would
                // mean no statement is ever seen as first.
                scope.incrementBlock();
            }

            // The checker runs only after every child has been validated, so its
            // unreachable-statement errors are added on top of the children's own errors.
            createUnreachableStatementChecker(this).check(scope, statements);

            // Invalidity bubbles up: if any child statement is invalid, the block is marked
            // invalid as well.
            if (scope.getErrors().isInvalid(statements)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            // Popping in finally keeps the validation scope balanced even when a child's validate
            // throws.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Statements that carry a constructor call are dropped here because
        // ConstructorPreambleStatement emits them through emit(Emitter, int). The list is
        // pre-sized to the full statement count.
        final List<Statement> statements = this.statements.stream()
                .filter(statement -> statement.getConstructorCall() == ConstructorCall.NONE)
                .collect(MoreIterables.toUnmodifiableList(this.statements.size()));

        // The second argument is true when filtering left nothing to emit, for example a block
        // that holds only a constructor call.
        emitter.emitStatementExecuted(loc, statements.isEmpty(), false);
        for (final Statement statement : statements) {
            statement.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Indexes the unfiltered list, so a constructor-call statement can still be emitted.
     * checkElementIndex throws IndexOutOfBoundsException when index < 0 or index >= size, for
     * example index 0 on an empty block.
     */
    public void emit(Emitter emitter, int index) {
        Preconditions.checkElementIndex(index, statements.size());
        statements.get(index).emit(emitter);
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    /**
     * Only the statement right after the first returnable one is flagged, and break stops the
     * scan. For [return; a; b], only a is marked. The loop bound size-1 means lists with zero or
     * one statement are never flagged.
     */
    private static class AsGoodAsJava implements UnreachableStatementChecker {
        public void check(ValidationScope scope, List<Statement> statements) {
            for (int i = 0; i < statements.size() - 1; i++) {
                if (statements.get(i).isReturnable()) {
                    scope.getErrors()
                            .markInvalid(statements.get(i + 1),
                                    I18nSupport.getLabel("unreachable.statement"));
                    break;
                }
            }
        }
    }

    /**
     * Reports nothing, whatever the statements are.
     */
    private static class Noop implements UnreachableStatementChecker {
        public void check(ValidationScope scope, List<Statement> statements) {

        }
    }

    // Only flags the last statement of a method's top-level block when it does not return
    private static class OldAndBusted implements UnreachableStatementChecker {
        public void check(ValidationScope scope, List<Statement> statements) {
            if (!scope.isOutsideMethod()
                    && scope.getMethod().hasReturnValue()
                    && scope.isTopLevelBlock()
                    && !statements.isEmpty()) {
                // The !statements.isEmpty() condition above guarantees Iterables.getLast has an
                // element to return.
                final Statement lastStatement = Iterables.getLast(statements);
                if (!lastStatement.isReturnable()) {
                    scope.getErrors()
                            .markInvalid(lastStatement, I18nSupport.getLabel("unreachable.statement"));
                }
            }
        }
    }

    private interface UnreachableStatementChecker {
        void check(ValidationScope scope, List<Statement> statements);
    }

    /**
     * Picks a checker by version. At or below V146 the result is Noop. Above V146 up to V200, a
     * non-returnable node gets Noop and a returnable one gets OldAndBusted. Above V200 the result
     * is always AsGoodAsJava.
     */
    private static UnreachableStatementChecker createUnreachableStatementChecker(Statement node) {
        final Version version = VersionUtil.get(node);
        if (version.isLessThanOrEqual(Version.V200)) {
            return (version.isLessThanOrEqual(Version.V146) || !node.isReturnable())
                    ? new Noop()
                    : new OldAndBusted();
        } else {
            return new AsGoodAsJava();
        }
    }
}
