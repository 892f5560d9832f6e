/*
 * Marks a built-in call invalid when the type declaring the method is a map whose value type is
 * not an SObject, or a list whose element type is not an SObject. Every other type passes with no
 * error, including non-generic types and generic types that are neither maps nor lists.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class SObjectCollectionValidator implements BuiltInMethodValidator {
    private static final BuiltInMethodValidator INSTANCE = new SObjectCollectionValidator();

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    private SObjectCollectionValidator() {}

    @Override
    public void validate(SymbolResolver symbols, final ValidationScope scope, final MethodCallExpression expression) {
        expression.getMethod().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {

            @Override
            protected Void _default(TypeInfo type) {
                return null;
            }

            @Override
            public Void visit(GenericTypeInfo type) {
                // Maps are tested first, and the else-if allows at most one error. Example:
                // List<String> gets the list message, while Map<Id, Account> passes both tests.
                if (CollectionTypeInfoUtil.isMap(type)
                        && CollectionTypeInfoUtil.getValueType(type).getBasicType() != BasicType.SOBJECT) {
                    scope.getErrors().markInvalid(expression, I18nSupport.getLabel("method.invalid.sobject.map", type));
                } else if (CollectionTypeInfoUtil.isList(type)
                        && CollectionTypeInfoUtil.getElementType(type).getBasicType() != BasicType.SOBJECT) {
                    scope.getErrors().markInvalid(expression, I18nSupport.getLabel("method.invalid.sobject.list", type));
                }
                return null;
            }
        });
    }
}
