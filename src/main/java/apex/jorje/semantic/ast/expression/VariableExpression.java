/*
 * Resolves the last identifier of a dotted name as a variable and treats the identifiers before it
 * as a ReferenceExpression, which is validated and emitted first. A private Type strategy, Store
 * or Load, is chosen by the two factory methods. It decides which validate and emit visitors run
 * and how the shared VariableVisitor.Context is set up. Validate fills in variable and context,
 * and emit reuses both, so validate must complete successfully before emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;

import com.google.common.collect.Iterables;

public class VariableExpression extends Expression {
    private final ReferenceExpression referenceExpression;
    private final Identifier name;
    private final Type type;

    /**
     * Built in validate and handed to both the validate visitor and the later emit visitor. It
     * links back to the context the reference expression left behind.
     */
    private VariableVisitor.Context context;

    private Variable variable;

    private VariableExpression(AstNode definingNode, Expr.VariableExpr expr, Type type) {
        super(definingNode);
        this.type = type;
        // The reference expression receives every name except the last, with the same load or
        // store kind. For example, names a.b.c give a reference over a.b and this node's own name
        // c. An empty names list would make subList throw, so at least one name is required.
        this.referenceExpression = new ReferenceExpression(this, type.getReferenceType(), expr.dottedExpr, expr.names.subList(0, expr.names.size() - 1));
        this.name = Iterables.getLast(expr.names);
    }

    public static VariableExpression createStore(AstNode definingNode, Expr.VariableExpr expr) {
        return new VariableExpression(definingNode, expr, new Store());
    }

    public static VariableExpression createLoad(AstNode definingNode, Expr.VariableExpr expr) {
        return new VariableExpression(definingNode, expr, new Load());
    }

    @Override
    public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if( visitor.visit(this, scope) ) {
            referenceExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        referenceExpression.validate(symbols, scope);

        // If the prefix failed, this node is marked invalid without a message of its own and the
        // lookup is skipped. Only the prefix's error is then reported for the chain.
        if (scope.getErrors().isInvalid(referenceExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The lookup uses the prefix's context and type, so the same name can resolve to different
        // variables depending on what precedes it.
        variable = symbols.lookupVariableInfo(getDefiningType(), referenceExpression.getContext(), referenceExpression.getType(), name);

        if (variable == null) {
            scope.getErrors().markInvalid(this, VariableErrorMessageOverride.get(symbols, getDefiningType(), referenceExpression.getType(), name.value));
            return;
        }

        // The API-version visibility check runs only when the variable's type is resolved. An
        // unresolved type skips the check but still reaches setType below.
        if (variable.getType().isResolved()) {
            scope.getErrors().addIfError(this, getLoc(),
                    VisibleApiVersionUtil.checkApiVisible(symbols, getDefiningType(), variable.getName(), variable.getModifiers(), variable.getMemberType()));
        }

        setType(variable.getType());

        // The context takes the name's location. isLast marks this node as the final link of the
        // chain, and previous chains it to the prefix's context.
        context = new VariableVisitor.Context(name.loc);
        context.previous = referenceExpression.getContext();
        context.firstSObjectTypeInfo = referenceExpression.getFirstSObjectTypeInfo();
        context.isLast = true;

        // Store copies the initial-store option into the context, and Load sets emitLast. This has
        // to happen before the visitor below reads the context.
        type.additionalContextSetup(this, context);

        VariableVisitor visitor = type.createValidateVisitor(symbols, scope, this);
        variable.accept(visitor, context);
    }

    @Override
    public final void emit(Emitter emitter) {
        // The load visitor stays installed on the emitter while the prefix and this node are
        // emitted. The finally block clears it only when setVariableVisitor returned true, and it
        // does so even if emitting throws.
        boolean shouldReset = false;
        try {
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            // The prefix is emitted before this variable's own visitor runs, the same order
            // validation used.
            referenceExpression.emit(emitter);
            VariableVisitor visitor = type.createEmitVisitor(emitter, this);
            variable.accept(visitor, context);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    @Override
    public final Loc getLoc() {
        return name.loc;
    }

    public final Variable getVariable() {
        return variable;
    }

    public final ReferenceExpression getReferenceExpression() {
        return referenceExpression;
    }

    public final Identifier getIdentifier() {
        return name;
    }

    public ReferenceType getReferenceType() {
        return type.getReferenceType();
    }

    /**
     * Separates reads from writes. Each method supplies the piece that differs between them: the
     * validate visitor, the emit visitor, the extra context fields and the reference kind passed
     * to the prefix.
     */
    private interface Type {
        VariableVisitor createValidateVisitor(SymbolResolver symbols, ValidationScope scope, VariableExpression node);
        VariableVisitor createEmitVisitor(Emitter emitter, VariableExpression expression);
        void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context);
        ReferenceType getReferenceType();
    }

    private static class Store implements Type {
        @Override
        public VariableVisitor createValidateVisitor(SymbolResolver symbols, ValidationScope scope, VariableExpression node) {
            return VariableValidateStoreVisitor.create(symbols, scope, node);
        }

        @Override
        public VariableVisitor createEmitVisitor(Emitter emitter, VariableExpression expression) {
            return new VariableEmitStoreVisitor(expression, emitter);
        }

        @Override
        public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
            context.isInitialStore = expression.getOptions().isInitialStore;
        }

        @Override
        public ReferenceType getReferenceType() {
            return ReferenceType.STORE;
        }
    }

    private static class Load implements Type {
        @Override
        public VariableVisitor createValidateVisitor(SymbolResolver symbols, ValidationScope scope, VariableExpression node) {
            return VariableValidateLoadVisitor.create(symbols, scope, node);
        }

        @Override
        public VariableVisitor createEmitVisitor(Emitter emitter, VariableExpression expression) {
            // Load does not build a new visitor. It reuses the one the emitter currently holds,
            // which emit sets up just before this call.
            return emitter.getVariableVisitor();
        }

        @Override
        public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
            context.emitLast = true;
        }

        @Override
        public ReferenceType getReferenceType() {
            return ReferenceType.LOAD;
        }
    }
}
