package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Callback to locate Types (classes, interfaces, enums) that are external
 * (ie non-code) to the AST.  This interface gives the host the chance to add these
 * Types and resolve them into TypeInfo objects.
 */
public interface SymbolProvider {
    /**
     * Called after a code unit has been parsed, before any lookups are made on it.
     */
    void reportParsed(CodeUnit code);

    /**
     * Resolves a type that has no source in the AST; the outer type gives the scope the name is
     * looked up from.
     */
    TypeInfo find(SymbolResolver symbols, TypeInfo outer, String name);

    TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name);

    TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name);

    TypeInfo getSObjectType(TypeInfo outer, String sobjectName);

    /**
     * Returns the page reference string for a page name as seen from the outer type.
     */
    String getPageReference(TypeInfo outer, String pageName);

    boolean hasLabelField(TypeInfo outer, Namespace ns, String name);
}
