/*
 * Supplies a minimal AST node that carries only a defining type. Traversal, validation and
 * emission do nothing, so code under test can ask a node for its type and location without a real
 * tree.
 */
package apex.jorje.semantic.tester;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A childless node with no source position, standing inside the given defining type.
 */
public final class TestNode implements AstNode {
    private final TypeInfo definingType;

    private TestNode(TypeInfo definingType) {
        this.definingType = definingType;
    }

    public static AstNode create(TypeInfo definingType) {
        return new TestNode(definingType);
    }

    /**
     * Visits nothing: the node has no children, and it does not call the visitor on itself either.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // A synthetic location, because the node comes from no source text.
        return Loc._SyntheticLoc();
    }
}
