/*
 * Declares one visit method for each of the ten TypeInfo kinds, so code can branch on a type's
 * kind and return a result of its chosen type without instanceof checks. Default routes all ten
 * kinds to one fallback, and a visitor that cares about a few kinds extends it.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

/**
 * Dispatches on the kind of a {@link TypeInfo}; each implementation calls the matching visit from
 * its accept.
 */
public interface TypeInfoVisitor<T> {
    /**
     * A kind added here also needs an override in Default. Otherwise every concrete subclass of
     * Default has to implement it.
     */
    T visit(StandardTypeInfo type);

    T visit(ScalarTypeInfo type);

    T visit(GenericTypeInfo type);

    T visit(InternalTypeInfo type);

    T visit(ArgumentTypeInfo type);

    T visit(JavaTypeInfo type);

    T visit(SObjectTypeInfo type);

    T visit(VfComponentTypeInfo type);

    T visit(FlowInterviewTypeInfo type);

    T visit(ModifierOrAnnotationTypeInfo type);

    /**
     * Sends every kind to {@link #_default}; subclasses override only the kinds they treat apart.
     */
    abstract class Default<T> implements TypeInfoVisitor<T> {
        /**
         * Receives the value only as a TypeInfo. To use members that belong to one kind, override
         * that kind's visit instead of relying on this fallback.
         */
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(StandardTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ScalarTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(GenericTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(InternalTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ArgumentTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(JavaTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(SObjectTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(VfComponentTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(FlowInterviewTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ModifierOrAnnotationTypeInfo type) {
            // Each override passes the value through unchanged, so _default sees the same object
            // that was visited.
            return _default(type);
        }
    }
}
