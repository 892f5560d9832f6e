/*
 * Abstract base for compiled type nodes, holding the CompilationOutput that is attached once
 * compilation finishes. The constructor is package-private, so only classes in this package can
 * extend it. INVALID is a shared placeholder node.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

public abstract class Compilation implements AstNode {
    /**
     * Placeholder whose traversal and emission do nothing and whose validation always marks it
     * invalid. It reports a synthetic location and an unresolved type named "!Invalid!".
     */
    public static final Compilation INVALID = new Compilation() {
        @Override
        public <T extends Scope> void traverse(final AstVisitor<T> visitor, final T scope) {
        }

        @Override
        public void validate(final SymbolResolver symbols, final ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(final Emitter emitter) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public TypeInfo getDefiningType() {
            return UnresolvedTypeInfoFactory.create("!Invalid!");
        }
    };

    /**
     * Stays null until setOutput runs. getOutput's assert catches an early read only when
     * assertions are enabled; otherwise the read returns null.
     */
    private CompilationOutput output = null;

    Compilation() {
        // Prevent external inheritance
    }

    public CompilationOutput getOutput() {
        assert output != null: "output is not set";
        return output;
    }

    void setOutput(final CompilationOutput output) {
        this.output = output;
    }
}
