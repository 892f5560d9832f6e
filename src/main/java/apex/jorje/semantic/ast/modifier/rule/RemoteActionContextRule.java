/*
 * Validates RemoteAction methods. It flags public methods in global components, then hands a
 * parameter visitor and a return visitor, both backed by the access evaluator, to
 * AnnotationRuleUtil.validate. Both visitors accept SObjects, scalar or void types, and maps or
 * collections whose type arguments pass; they differ only in how they treat standard types.
 * Neither looks inside a class's fields. Field and type contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.WrapperTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class RemoteActionContextRule implements AnnotationContextRule {

    private static final RemoteActionContextRule INSTANCE = new RemoteActionContextRule();

    private RemoteActionContextRule() { }

    public static RemoteActionContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        // The public-in-global error does not stop validation; the type checks below still run.
        if (context.getModifiers().has(ModifierTypeInfos.PUBLIC)
            && context.getSymbols().getAccessEvaluator().isGlobalComponent(context.getDefiningType())) {
            context.addNodeError(I18nSupport
                .getLabel("invalid.public.remote.action"));
        }

        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.REMOTE_ACTION,
            new ParameterTypeVisitor(context.getSymbols().getAccessEvaluator()),
            new ReturnTypeVisitor(context.getSymbols().getAccessEvaluator()));
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    private static class ReturnTypeVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final AccessEvaluator evaluator;

        private ReturnTypeVisitor(AccessEvaluator evaluator) {
            this.evaluator = evaluator;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            // A ConnectApi type that is not a batch result and has a connect serializer fails. Any
            // other standard type passes unless it is a WrapperTypeInfo that the evaluator does
            // not report as having a remote action.
            return (!AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)
                || !AnnotationRuleUtil.hasConnectSerializer(type)) && (evaluator.hasRemoteAction(type)
                || !(type instanceof WrapperTypeInfo));
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Accepts scalar and void basic types, plus the SObject basic type.
            return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Any generic type other than a map or collection fails, whatever its arguments are.
            return CollectionTypeInfoUtil.isMapOrCollection(type)
                && type.acceptArguments(this);
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // Internal types throw rather than returning a verdict.
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }
    }

    private static class ParameterTypeVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final AccessEvaluator evaluator;

        private ParameterTypeVisitor(AccessEvaluator evaluator) {
            this.evaluator = evaluator;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            // Types for which isConnectApiAndNotBatchResult is false always pass, WrapperTypeInfo
            // included. A ConnectApi non-batch type passes only when it lacks a connect
            // deserializer and is not a WrapperTypeInfo.
            return !AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)
                || (!AnnotationRuleUtil.hasConnectDeserializer(evaluator, type) && !(type instanceof WrapperTypeInfo));
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Uses the same collection rule as the return visitor, with arguments judged as
            // parameters.
            return CollectionTypeInfoUtil.isMapOrCollection(type)
                && type.acceptArguments(this);
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }
    }
}
