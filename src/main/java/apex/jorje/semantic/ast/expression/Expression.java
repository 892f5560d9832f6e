/*
 * Base class for semantic expression nodes, holding the state that validation fills in: the
 * resolved type, the top-level and constructor-call markers, per-expression options and
 * nullability. Each starts at a default in the constructor and changes only through its setter.
 * Two shared sentinels represent an absent expression and one that is already known to be invalid.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

public abstract class Expression implements AstNode {
    /**
     * Represents a missing subexpression. It visits, validates and emits nothing, and has no
     * defining type, so code such as DottedExpression compares against it with == instead of
     * asking for one.
     */
    public static final Expression NOOP = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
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
     * Unlike NOOP, validating this sentinel marks it invalid, so any parent that checks its child
     * for errors becomes invalid too.
     */
    public static final Expression INVALID = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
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
    private TypeInfo type;
    private TopLevel topLevel;
    private ConstructorCall isConstructorCall;
    private ExpressionOptions options;
    private boolean nullable;

    /**
     * Only the sentinels use this constructor. The null defining node leaves definingType null,
     * which is why both sentinels override getDefiningType to throw.
     */
    private Expression() {
        this(null);
    }

    protected Expression(AstNode definingNode) {
        this.definingType = definingNode == null ? null : definingNode.getDefiningType();
        // The type stays unresolved until validation calls setType; a node that returns early from
        // validate after being marked invalid keeps this value.
        this.type = UnresolvedTypeInfoFactory.get();
        this.topLevel = TopLevel.NO;
        this.isConstructorCall = ConstructorCall.NONE;
        // Expressions count as nullable until setNotNullable is called, and no setter makes them
        // nullable again.
        this.nullable = true;
        this.options = new ExpressionOptions();
    }

    public final ExpressionOptions getOptions() {
        return options;
    }

    public void setOptions(ExpressionOptions options) {
        this.options = options;
    }

    public final TypeInfo getType() {
        return type;
    }

    public final void setType(TypeInfo type) {
        this.type = type;
    }

    public final boolean isTopLevel() {
        return topLevel == TopLevel.YES;
    }

    public final void setTopLevel() {
        topLevel = TopLevel.YES;
    }

    public final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

    public final boolean isNullable() {
        return nullable;
    }

    final void setNotNullable() {
        this.nullable = false;
    }

    @Override
    public String toString() {
        return StackScope.evaluate(this, new PrintVisitor());
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
