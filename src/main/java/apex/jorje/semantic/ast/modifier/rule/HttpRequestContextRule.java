/*
 * Checks where HTTP REST annotations on a method may appear, by choosing the visitors that judge
 * the method's parameter and return types and passing them to AnnotationRuleUtil.validate.
 * validate seeds a map of type to verdict with RestRequest and RestResponse from V174 on. It then
 * picks either a GET/DELETE visitor or a pair of ContextRuleVisitor instances that share that map
 * as a cache. ContextRuleVisitor walks standard types field by field, recurses through collections
 * and caches each verdict, using Mode to pick the serializer or deserializer test for ConnectApi
 * types. Only method contexts are handled; field and type contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpRequestContextRule implements AnnotationContextRule {

    /**
     * Selects which ConnectApi check visitStandard runs: a deserializer test for parameters, a
     * serializer test for return types.
     */
    private enum Mode {
        PARAMETER, RETURN_TYPE
    }

    private final ModifierOrAnnotationTypeInfo modifier;

    public HttpRequestContextRule(ModifierOrAnnotationTypeInfo modifier) {
        // Checked only when assertions are enabled; otherwise any modifier is stored and later
        // used in the error label and passed to AnnotationRuleUtil.validate.
        assert modifier == AnnotationTypeInfos.HTTP_DELETE
            || modifier == AnnotationTypeInfos.HTTP_GET
            || modifier == AnnotationTypeInfos.HTTP_PATCH
            || modifier == AnnotationTypeInfos.HTTP_POST
            || modifier == AnnotationTypeInfos.HTTP_PUT;
        this.modifier = modifier;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Shared by both ContextRuleVisitors below, so a verdict cached while checking a parameter
        // is reused for the return type; visitStandard accepts the seeded entries straight from
        // this map without looking at their fields.
        final Map<TypeInfo, Boolean> isHttpAllowed = new HashMap<>();
        // V174.isLessThanOrEqual(version) holds for V174 or later, so older versions start with an
        // empty map.
        if (Version.V174.isLessThanOrEqual(context.getVersion())) {
            TypeInfo restRequest = context.getSymbols().lookupTypeInfo(context.getDefiningType(), InternalTypeInfos.SYSTEM_REST_REQUEST);
            TypeInfo restResponse = context.getSymbols().lookupTypeInfo(context.getDefiningType(), InternalTypeInfos.SYSTEM_REST_RESPONSE);

            isHttpAllowed.put(restRequest, true);
            isHttpAllowed.put(restResponse, true);
        }

        TypeInfoVisitor<Boolean> parameterVisitor;
        TypeInfoVisitor<Boolean> returnVisitor;
        // Tests the method's own GET or DELETE annotations, not the modifier field; a GET or
        // DELETE method with no parameters takes the else branch like the other verbs.
        if (method.getModifiers().some(AnnotationTypeInfos.HTTP_GET, AnnotationTypeInfos.HTTP_DELETE) && !method.getParameters().isEmpty()) {
            if (Version.V174.isLessThanOrEqual(context.getVersion())) {
                // From V174 on, GET and DELETE methods may not take parameters at all, and no type
                // checks run after this error.
                context.addNodeError(I18nSupport.getLabel("invalid.method.with.parameters", modifier));
                return;
            }
             // Reached only before V174, when the map was never seeded, so the key set handed to
             // this single visitor is empty.
             returnVisitor = parameterVisitor = new GetAndDeleteContextRuleVisitor(isHttpAllowed.keySet());
        } else {
             // Each visitor gets its own visited set but reads and writes the shared map.
             parameterVisitor = new ContextRuleVisitor(context.getSymbols().getAccessEvaluator(), isHttpAllowed, Mode.PARAMETER);
             returnVisitor = new ContextRuleVisitor(context.getSymbols().getAccessEvaluator(), isHttpAllowed, Mode.RETURN_TYPE);
        }

        AnnotationRuleUtil.validate(context, modifier, parameterVisitor, returnVisitor);
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }



    /**
     * Accepts a type only when the set passed in contains it.
     */
    private static class GetAndDeleteContextRuleVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final Set<TypeInfo> allowedTypes;

        private GetAndDeleteContextRuleVisitor(Set<TypeInfo> allowedTypes) {
            this.allowedTypes = allowedTypes;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return allowedTypes.contains(type);
        }
    }

    private static class ContextRuleVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final AccessEvaluator evaluator;
        private final Map<TypeInfo, Boolean> isHttpAllowed;
        private final Mode mode;
        /**
         * Types this visitor has started checking; reaching one again before its verdict is cached
         * means a cycle.
         */
        private final Set<TypeInfo> visited;

        public ContextRuleVisitor(AccessEvaluator evaluator, Map<TypeInfo, Boolean> isHttpAllowed, Mode mode) {
            this.evaluator = evaluator;
            this.isHttpAllowed = isHttpAllowed;
            this.mode = mode;
            this.visited = new HashSet<>();
        }

        /**
         * Answers from the cache first. A type already visited but not yet cached is still being
         * checked higher up the recursion and is provisionally accepted, so a class Node with a
         * field Node next resolves to true instead of looping.
         */
        private Boolean visitStandard(TypeInfo type) {
            final Boolean hasValue = isHttpAllowed.get(type);
            if (hasValue != null) {
                return hasValue;
            } else if (visited.contains(type)) {
                return true;
            }

            visited.add(type);

            // ConnectApi verdicts depend on Mode and are returned without caching; storing them in
            // the shared map would let a parameter verdict answer a return-type check.
            if (AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)) {
                boolean hasAnnotation;
                switch (mode) {
                    case PARAMETER:
                        hasAnnotation = AnnotationRuleUtil.hasConnectDeserializer(evaluator, type);
                        break;
                    case RETURN_TYPE:
                        hasAnnotation = AnnotationRuleUtil.hasConnectSerializer(type);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
                return hasAnnotation;
            } else if (evaluator.isReservedNamespace(type.getNamespace())) {
                isHttpAllowed.put(type, false);
                return false;
            }

            // Every instance, non-transient field type must pass, and the first failing one caches
            // false for the whole type; a type with no such fields passes.
            for (FieldInfo field : type.fields().all()) {
                // make sure this field is instance and not transient
                if (field.getModifiers().none(ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT)
                        && !field.getType().accept(this)) {
                    isHttpAllowed.put(type, false);
                    return false;
                }
            }

            isHttpAllowed.put(type, true);
            return true;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return visitStandard(type);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Accepts scalar and void basic types, plus the SObject basic type.
            return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
             // Lists defer to their element type, maps need String keys and an acceptable value
             // type, and sets are rejected; for example Map<String, Integer> passes while Map<Id,
             // Integer> fails on its key.
             if (CollectionTypeInfoUtil.isList(type)) {
                return CollectionTypeInfoUtil.getElementType(type).accept(this);
             } else if (CollectionTypeInfoUtil.isMap(type)) {
                return CollectionTypeInfoUtil.getKeyType(type).getBasicType() == BasicType.STRING
                        && CollectionTypeInfoUtil.getValueType(type).accept(this);
             } else if (CollectionTypeInfoUtil.isSet(type)) {
                return false;
             }

            // Any other generic type must pass as its unreified root type and in each of its type
            // arguments.
            return visitStandard(type.getRootUnreifiedType()) && MoreIterables.ensureNone(type.getTypeArguments(), argumentType -> !argumentType.accept(this));
        }
        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }
    }
}
