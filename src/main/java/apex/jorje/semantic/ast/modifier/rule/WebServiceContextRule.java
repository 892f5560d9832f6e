/*
 * Validates the webService modifier on methods and fields by handing fresh Visitor instances to
 * AnnotationRuleUtil.validate. Visitor accepts SObjects, a fixed set of scalar basic types and
 * lists of accepted elements. It walks global classes through their webService fields, recording
 * visited types and caching verdicts per instance. Fields also get a deprecation check after the
 * type check. Type contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebServiceContextRule implements AnnotationContextRule {

    private static final WebServiceContextRule INSTANCE = new WebServiceContextRule();

    private WebServiceContextRule() { }

    public static WebServiceContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        // Separate instances keep the visited set and the cache of the two checks apart.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE,
                                    new Visitor(), new Visitor());
    }

    @Override
    public void validate(FieldContext context) {
        final FieldInfo field = context.getFieldInfo();
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE,
                                    new Visitor());
        // A webservice field whose type is Deprecated gets an extra error unless the field is
        // itself Deprecated, on top of the type check.
        if (field.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)
                && !field.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.addNodeError(I18nSupport.getLabel("webservice.deprecate.if.type.deprecated",
                    field.getType()));
        }
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    private static class Visitor extends TypeInfoVisitor.Default<Boolean> {
        /**
         * visited stops recursion on cyclic types, and isWebService holds finished verdicts; both
         * last as long as the visitor instance.
         */
        private final Set<TypeInfo> visited = new HashSet<>();
        private final Map<TypeInfo, Boolean> isWebService = new HashMap<>();

        private Boolean visitStandardType(TypeInfo type) {
            // A type already entered returns true, so a global class with a webService field of
            // its own type passes instead of recursing forever.
            if (visited.contains(type)) {
                return true;
            } else if (isWebService.containsKey(type)) {
                return isWebService.get(type);
            }

            // Types under this bytecode package prefix, types not marked global, and ConnectApi
            // non-batch types fail without being cached or marked visited.
            if (type.getBytecodeName().startsWith("com/salesforce/api/")
                    || !type.getModifiers().has(ModifierTypeInfos.GLOBAL)
                    || AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)) {
                return false;
            }

            visited.add(type);

            // Only fields marked webService are checked, so other fields never affect the verdict
            // whatever their type; the first failing field caches false.
            for (FieldInfo field : type.fields().all()) {
                if (field.getModifiers().has(ModifierTypeInfos.WEB_SERVICE)
                        && !field.getType().accept(this)) {
                    isWebService.put(type, false);
                    return false;
                }
            }

            isWebService.put(type, true);
            return true;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return visitStandardType(type);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Only these basic types pass; every other scalar basic type falls to the default and
            // fails.
            switch (type.getBasicType()) {
                case INTEGER:
                case LONG:
                case DOUBLE:
                case DECIMAL:
                case BOOLEAN:
                case STRING:
                case ID:
                case BLOB:
                case VOID:
                case TIME:
                case DATE:
                case DATE_TIME:
                case SOBJECT:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Lists defer to their element type, so List<Integer> passes through the INTEGER case.
            // Maps always fail. Any other generic passes only when resolved and accepted as a
            // standard type itself, fields included.
            return CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type).accept(this)
                        : !CollectionTypeInfoUtil.isMap(type) && type.isResolved()
                        && visitStandardType(type);
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // Internal types are not handled by this visitor and throw.
            throw new UnsupportedOperationException();
        }
    }
}
