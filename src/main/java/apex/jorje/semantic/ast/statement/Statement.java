/*
 * Base class for statement nodes in the semantic tree. Each statement keeps the type that defines
 * it, a returnable flag that containing statements work out from their children, and a
 * constructor-call marker. Two shared sentinel instances, NOOP and INVALID, are used where a real
 * statement is absent or unusable. Both have synthetic locations and do nothing on traverse or
 * emit.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public abstract class Statement implements AstNode {
    /**
     * Shared empty statement, for example the finally block of a try that has none. Callers test
     * for it by identity. It has no defining node, so asking for its defining type throws.
     */
    public static final Statement NOOP = new Statement() {
        @Override
        public <T extends Scope>void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }
    };

    /**
     * Unlike NOOP, this marks itself invalid whenever it is validated. Any parent that checks its
     * children's invalid state is therefore marked invalid too.
     */
    public static final Statement INVALID = new Statement() {
        @Override
        public <T extends Scope>void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }
    };

    private final TypeInfo definingType;
    private boolean returnable;
    private ConstructorCall isConstructorCall;

    private Statement() {
        // Only the two sentinels use this constructor. Passing null leaves definingType null.
        this(null);
    }

    protected Statement(AstNode definingNode) {
        // The defining type is copied from the parent at construction, so each child shares its
        // parent's defining type.
        definingType = definingNode == null ? null : definingNode.getDefiningType();
        returnable = false;
        isConstructorCall = ConstructorCall.NONE;
    }

    public final void setReturnable(boolean isReturnable) {
        returnable = isReturnable;
    }

    public final boolean isReturnable() {
        return returnable;
    }

    final void setReturnable(Statement statement) {
        returnable = statement.isReturnable();
    }

    /**
     * A sequence is returnable only when every statement in it is returnable, and the loop stops
     * at the first one that is not. An empty sequence gives true.
     */
    final void setReturnable(Iterable<Statement> statements) {
        for (Statement statement : statements) {
            if (!statement.isReturnable()) {
                returnable = false;
                return;
            }
        }
        returnable = true;
    }

    final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
