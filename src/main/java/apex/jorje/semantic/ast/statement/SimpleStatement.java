package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Base for generated statements that only emit code: they have no children to visit, nothing to
 * validate and no source location.
 */
public abstract class SimpleStatement extends Statement {
    protected SimpleStatement(AstNode definingNode) {
        super(definingNode);
    }

    /**
     * Not even visit is called, so no visitor ever sees a SimpleStatement or its subclasses.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public Loc getLoc() {
        // Every instance reports a synthetic location, because generated code has no source
        // position.
        return Loc._SyntheticLoc();
    }
}
