package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * One visit overload for each concrete Variable kind. Adding a kind means adding a method here and
 * in Default.
 */
public interface VariableVisitor<T> {
    T visit(LocalInfo info, Context context);

    T visit(StandardFieldInfo info, Context context);

    T visit(StandardPropertyInfo info, Context context);

    T visit(TriggerFieldInfo info, Context context);

    T visit(TriggerPropertyInfo info, Context context);

    T visit(SObjectFieldInfo info, Context context);

    T visit(SObjectListPeelInfo info, Context context);

    T visit(DynamicFieldInfo info, Context context);

    /**
     * The state of the visitor, carried from one element of a variable chain to the next.
     */
    class Context {
        /**
         * A named null. Callers passing it give no context at all, so visitors must handle a null
         * context.
         */
        public static final Context NONE = null;

        public final Loc loc;

        /**
         * The effect of the preceding expression on the variable chain.
         */
        public IdentifierContext previous;

        /**
         * If we are on a the "initial" store node, this field will be set. Useful to allow an initializer to initialize
         * final fields only.
         */
        public boolean isInitialStore;

        /**
         * Set if the expression should emit the final expression.
         */
        public boolean emitLast;

        /**
         * Set if this node is the last element in its chain.
         */
        public boolean isLast;

        /**
         * Used to determine if we can use SObject list as the first element of a
         * variable chain.
         */
        public TypeInfo firstSObjectTypeInfo;

        /**
         * Set for the first VariableExpression within an SObject construction.
         */
        public boolean isSObjectConstruction;

        /**
         * Records whether the SObject construction has an init block with a primary key.
         */
        public boolean hasSObjectPrimaryKeyInit;

        /**
         * Every chain starts as unqualified (NONE). Callers update it as they walk the chain.
         */
        public Context(Loc loc) {
            this.loc = loc;
            previous = IdentifierContext.NONE;
        }

        /**
         * Uses a synthetic location when no source position applies.
         */
        public Context() {
            this(Loc._SyntheticLoc());
        }
    }

    /**
     * Sends every kind to _default, so a subclass overrides only the kinds it handles differently.
     */
    abstract class Default<T> implements VariableVisitor<T> {
        abstract protected T _default(Variable info, Context context);

        @Override
        public T visit(LocalInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardFieldInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardPropertyInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerFieldInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerPropertyInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectFieldInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectListPeelInfo info, Context context) {
            return _default(info, context);
        }

        @Override
        public T visit(DynamicFieldInfo info, Context context) {
            return _default(info, context);
        }
    }
}
