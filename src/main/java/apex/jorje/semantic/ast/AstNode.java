package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A node of the semantic tree. Each node is walked by visitors, validated once symbols are
 * resolved, and then emitted as bytecode.
 */
public interface AstNode extends Locatable {
    /**
     * Calls the visitor's visit for this node, walks the children when it returns true, and then
     * calls visitEnd.
     */
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    /**
     * Problems are recorded in the scope's errors rather than thrown. Nodes push themselves on the
     * scope and pop in a finally.
     */
    void validate(SymbolResolver symbols, ValidationScope scope);

    /**
     * A node may emit nothing itself, as the constructor preamble does.
     */
    void emit(Emitter emitter);

    /**
     * The type whose source holds this node.
     */
    TypeInfo getDefiningType();
}
