/*
 * Defines an AST node used as a branch condition that can report the bytecode label to jump to
 * when it evaluates false. NOOP is a shared placeholder that traverses, validates and emits
 * nothing, returns no false label, reports a synthetic location, and throws if asked for its
 * defining type.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import shaded.org.objectweb.asm.Label;

public interface Condition extends AstNode {

    /**
     * Returns the label that is jumped to when the condition is false, or null if there is none.
     */
    Label getFalseLabel(Emitter emitter);

    Condition NOOP = new Condition() {

        @Override
        public Label getFalseLabel(Emitter emitter) {
            return null;
        }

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
            // The placeholder belongs to no enclosing type, so any request for one is treated as
            // an unreachable path.
            throw new UnexpectedCodePathException();
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };
}
