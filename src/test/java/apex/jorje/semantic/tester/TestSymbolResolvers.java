/*
 * Creates a SymbolResolver by building an ApexCompiler over no sources and taking the resolver
 * from its compiler context. The host pieces come from the caller or, in the empty case, from an
 * empty symbol provider with the test access evaluator and the no-op query validator.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

/**
 * Symbol resolvers of a compiler that has no sources of its own.
 */
public final class TestSymbolResolvers {
    private TestSymbolResolvers() {
    }

    public static SymbolResolver createEmptySymbols() {
        return createTestSymbols(EmptySymbolProvider.get(), new TestAccessEvaluator(), new TestQueryValidators.Noop());
    }

    public static SymbolResolver createTestSymbols(
            SymbolProvider symbolProvider,
            AccessEvaluator accessEvaluator,
            QueryValidator queryValidator) {
        final CompilationInput input =
                new CompilationInput(ImmutableList.of(), symbolProvider, accessEvaluator, queryValidator, null);
        // compile is never called: the resolver is taken straight from the newly built compiler.
        return ApexCompiler.builder().setInput(input).build().getCompilerContext().getSymbolResolver();
    }
}
