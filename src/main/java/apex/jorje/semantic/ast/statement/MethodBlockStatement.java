/*
 * Wraps a method's body statement and adds a preamble that is chosen during validation. traverse
 * visits only the body. validate picks and validates the preamble, copies returnability from the
 * body and propagates invalidity. emit writes the preamble first and the body after it, so
 * validate must have run before emit sets a non-null preamble. isLastStatementReturn reports
 * whether the body ends in a returnable statement.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;

public class MethodBlockStatement extends Statement {
    private final Statement root;
    /**
     * Null until validate runs; set again on every validate call.
     */
    private Statement preamble;

    public MethodBlockStatement(AstNode definingNode, Statement root) {
        super(definingNode);
        this.root = root;
    }

    /**
     * Picks the preamble by method kind: a class's static initializer gets a synthetic
     * statement-executed record, a user-defined constructor gets a ConstructorPreambleStatement,
     * and every other method gets Statement.NOOP.
     */
    private static Statement get(AstNode definingNode, MethodInfo method, Statement root) {
        assert !(method.isStaticInitialization() && method.isConstructor()) : "method cannot be both clinit and init";

        // Static initializers of unit types other than CLASS fall through to NOOP.
        if (method.isStaticInitialization() && method.getDefiningType().getUnitType() == UnitType.CLASS) {
            return new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter emitter) {
                    // The location comes from the type on top of the emitter's type stack at emit
                    // time, not from this node.
                    StatementExecuted.createSynthetic(definingNode, emitter.getTypeStack().peek().getLoc(), false, false).emit(emitter);
                }
            };
        } else if (method.isConstructor() && method.getGenerated().isUserDefined) {
            // User-defined constructors get a constructor preamble
            return new ConstructorPreambleStatement(definingNode, method.getLoc(), root);
        }

        return Statement.NOOP;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The preamble is never traversed; visitors see only the body.
        root.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Depends on the method in the validation scope. The preamble is validated after the body.
        preamble = get(this, scope.getMethod(), root);

        root.validate(symbols, scope);
        preamble.validate(symbols, scope);

        // Set to returnable if the body is returnable
        setReturnable(root.isReturnable());

        // Invalid if either the body or the preamble is invalid.
        if (scope.getErrors().isInvalid(root, preamble)) {
            scope.getErrors().markInvalid(this);
        }
    }

    public boolean hasBody() {
        // Statement.NOOP as the root means the method has no body, and then isLastStatementReturn
        // is false.
        return root != Statement.NOOP;
    }

    public boolean isLastStatementReturn() {
        // The value starts as root.isReturnable(). A visited BlockStatement replaces it with its
        // last statement's returnability, unless the block is empty, and stops descending. Other
        // nodes descend only when the root is returnable. Example: a root block `{ a(); return x;
        // }` gives true, and an empty block keeps the root's own flag.
        return hasBody()
                && ValueScope.evaluate(root, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            protected boolean defaultVisit() {
                return root.isReturnable();
            }

            @Override
            public boolean visit(BlockStatement node, ValueScope<Boolean> scope) {
                if (!node.getStatements().isEmpty()) {
                    scope.setValue(Iterables.getLast(node.getStatements()).isReturnable());
                }
                return false;
            }
        }, root.isReturnable());
    }

    @Override
    public Loc getLoc() {
        return root.getLoc();
    }

    @Override
    public void emit(Emitter emitter) {
        preamble.emit(emitter);
        // The use-before-defined initialization pass runs only when V174 compares greater than or
        // equal to the code unit's version. It is emitted after the preamble and before the body.
        if (Version.V174.isGreaterThanOrEqual(getDefiningType().getCodeUnitDetails().getVersion())) {
            root.traverse(new InitializeUseBeforeDefinedVisitor(), new EmitScope(emitter));
        }
        root.emit(emitter);
    }
}
