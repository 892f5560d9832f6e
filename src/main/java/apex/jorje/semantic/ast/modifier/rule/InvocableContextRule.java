/*
 * Validates InvocableMethod and InvocableVariable annotations through one shared stateless
 * instance. validate(MethodContext) first checks the declaring unit, the annotation count and the
 * parameter shape, then hands fresh method-type visitors to AnnotationRuleUtil.validate.
 * validate(FieldContext) applies the stricter field-type visitor, which rejects every standard
 * type. Type contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class InvocableContextRule implements AnnotationContextRule {

    private static final InvocableContextRule INSTANCE = new InvocableContextRule();

    private InvocableContextRule() {
    }

    public static InvocableContextRule get() {
        return INSTANCE;
    }

    /**
     * Builds a new visitor on each call, so the two checks in validate use separate instances. It
     * accepts SObjects, scalar or void types, lists whose arguments pass, and public or global
     * types that declare at least one InvocableVariable field; internal types throw.
     */
    private static TypeInfoVisitor<Boolean> getMethodTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {

            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            // Stops at the first InvocableVariable field; a type with no such field, or one that
            // is neither global nor public, fails. The field types themselves are not checked
            // here.
            private Boolean visitUserType(TypeInfo type) {
                if (type.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
                    return false;
                }
                for (FieldInfo field : type.fields().all()) {
                    if (field.getModifiers().has(AnnotationTypeInfos.INVOCABLE_VARIABLE)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return visitUserType(type);
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Only lists can pass, with their type arguments checked through acceptArguments;
                // sets and maps fail.
                return CollectionTypeInfoUtil.isList(type) && type.acceptArguments(this);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Fields may hold only SObjects, scalar or void types, and lists of those. Because the element
     * type is visited again, nested lists are allowed: List<List<String>> passes, while a list of
     * any class fails.
     */
    private static TypeInfoVisitor<Boolean> getFieldTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {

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
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return CollectionTypeInfoUtil.isList(type) && CollectionTypeInfoUtil.getElementType(type).accept(this);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void validate(MethodContext context) {

        final MethodInfo method = context.getMethodInfo();

        // Invocable methods must sit in a class; any other unit type gets one error and no further
        // checks.
        if (context.getDefiningType().getUnitType() != UnitType.CLASS) {
            context.addNodeError(I18nSupport.getLabel("invocable.method.class.only"));
            return;
        }
        // Any annotation count other than one, such as InvocableMethod together with a second
        // annotation, stops validation here.
        if (method.getModifiers().getAnnotations().size() != 1) {
            context.addNodeError(I18nSupport.getLabel("invocable.method.only"));
            return;
        }

        // Parameter errors do not return, so the type visitors below still run; zero parameters is
        // allowed. For example, two parameters give the single-param error, and one String
        // parameter gives the list-types error naming String.
        if (!method.getParameters().isEmpty()) {
            if (method.getParameters().size() > 1) {
                context.addNodeError(I18nSupport.getLabel("invocable.method.single.param"));
            } else if (method.getParameters().get(0).getType().getBasicType() != BasicType.LIST) {
                context.addNodeError(I18nSupport.getLabel("invocable.method.accepts.list.types",
                                                               method.getParameters().get(0).getType()));
            }
        }


        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_METHOD, getMethodTypeVisitor(),
                                    getMethodTypeVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_VARIABLE, getFieldTypeVisitor());
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
