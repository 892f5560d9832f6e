/*
 * A stateless singleton symbol provider for tests that answers every lookup with nothing: types
 * and page references come back null, label checks return false, and parse reports are dropped.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A host that knows no external types, pages or labels.
 */
public final class EmptySymbolProvider implements SymbolProvider {
    private static final EmptySymbolProvider INSTANCE = new EmptySymbolProvider();

    /**
     * The constructor is private, so get is the only way to obtain the provider.
     */
    private EmptySymbolProvider() {
    }

    public static EmptySymbolProvider get() {
        return INSTANCE;
    }

    /**
     * Parsed code units are ignored, so reporting them has no effect on later lookups.
     */
    @Override
    public void reportParsed(CodeUnit code) {
    }

    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo outer, String name) {
        return null;
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name) {
        return null;
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name) {
        return null;
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo outer, String sobjectName) {
        return null;
    }

    @Override
    public String getPageReference(TypeInfo outer, String pageName) {
        return null;
    }

    @Override
    public boolean hasLabelField(TypeInfo outer, Namespace ns, String name) {
        return false;
    }
}
