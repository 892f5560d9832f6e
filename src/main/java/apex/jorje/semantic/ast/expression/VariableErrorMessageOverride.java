/*
 * Picks the "does not exist" message for a name that failed to resolve, based on the type the name
 * was looked up on. The label type gives an external-string message, the page type gives a page
 * message, and any other type gives the plain variable message.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

class VariableErrorMessageOverride {
    private VariableErrorMessageOverride() {}

    public static String get(SymbolResolver symbols, TypeInfo definingType, TypeInfo referenceType, String name) {
        if (TypeInfoEquivalence.isEquivalent(referenceType, symbols.getLabelTypeInfo(Namespaces.EMPTY))) {
            return I18nSupport.getLabel("external.string.does.not.exist", name);
        } else if (TypeInfoEquivalence.isEquivalent(referenceType, symbols.getPageTypeInfo())) {
            Namespace callerNamespace = definingType.getNamespace();
            // When the caller's type has a namespace, the page name is shown with that namespace
            // and a double underscore. For example, namespace ns and name Home give ns__Home,
            // while an empty or null namespace leaves just Home.
            String namespacedName = !Namespace.isEmptyOrNull(callerNamespace)
                    ? (callerNamespace.toString() + "__" + name)
                    : name;
            return I18nSupport.getLabel("page.does.not.exist", namespacedName);
        } else {
            return I18nSupport.getLabel("variable.does.not.exist", name);
        }
    }
}
