package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * The instance initializers of a class, in source order: instance fields, property backing fields
 * and instance blocks. They are walked and validated here, in an instance context, and emitted by
 * the preamble of each constructor, so this node emits nothing itself.
 */
public class ConstructorPreamble implements AstNode {
    private final TypeInfo definingType;
    private final Loc loc;
    private final List<Statement> statements;

    /**
     * Built only by the class in this package, with the instance initializers in source order.
     */
    ConstructorPreamble(TypeInfo definingType, Loc loc, List<Statement> statements) {
        this.definingType = definingType;
        this.loc = loc;
        this.statements = statements;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Unlike a class, this node asks the visitor nothing about itself, so visitors see only
        // its statements.
        scope.push(this);
        try {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        } finally {
            // Popping in finally keeps the scope balanced when a statement throws.
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);
            }
            // Marked invalid when any initializer is, so the constructors reading this node see
            // the failure.
            if (scope.getErrors().isInvalid(statements)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Emitting here would run the initializers again outside any constructor.
     */
    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
