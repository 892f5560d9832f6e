package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Records that a source location was executed. A real one marks a statement written in source, such
 * as an empty loop body; a synthetic one marks a location with no statement of its own, such as a
 * declaration, so it is also reported as an additional code location.
 */
public class StatementExecuted extends Statement {
    private final Loc loc;
    private final boolean isSynthetic;
    private final boolean zeroStatements;
    private final boolean trackCodeCoverage;

    /**
     * The constructor is private, so the synthetic flag is always chosen by which factory is
     * called.
     */
    private StatementExecuted(AstNode definingNode, Loc loc, boolean isSynthetic, boolean zeroStatements,
                              boolean trackCodeCoverage) {
        super(definingNode);
        this.loc = loc;
        this.isSynthetic = isSynthetic;
        this.zeroStatements = zeroStatements;
        this.trackCodeCoverage = trackCodeCoverage;
    }

    public static StatementExecuted createReal(AstNode definingNode, Loc loc, boolean zeroStatements,
                                               boolean trackCodeCoverage) {
        return new StatementExecuted(definingNode, loc, false, zeroStatements, trackCodeCoverage);
    }

    public static StatementExecuted createSynthetic(AstNode definingNode, Loc loc, boolean zeroStatements,
                                                    boolean trackCodeCoverage) {
        return new StatementExecuted(definingNode, loc, true, zeroStatements, trackCodeCoverage);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no children, so visit's answer changes nothing, and visitEnd always follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Nothing can go wrong in a marker, and control always passes through it.
        setReturnable(false);
    }

    @Override
    public void emit(Emitter emitter) {
        if (isSynthetic) {
            // The additional location is recorded first, under the Apex name of the type being
            // emitted.
            emitter.emitAdditionalCodeLocation(loc, emitter.getType().getApexName());
        }
        // Both flags are passed through unchanged, for real and synthetic markers alike.
        emitter.emitStatementExecuted(loc, zeroStatements, trackCodeCoverage);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
