package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * What a running compiler offers to the code it calls back, such as a symbol provider that finds
 * a type only as source.
 */
public interface CompilerService {
    /**
     * Compiles the given source alongside the running compilation, up to the stage now running,
     * and returns the type named by the lower case bytecode name, which may be an inner type of
     * that source.
     */
    TypeInfo attachAdditionalSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower);
}
