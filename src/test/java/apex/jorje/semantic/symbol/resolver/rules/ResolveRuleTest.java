package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;

/**
 * Base of the type name rule tests: a mocked resolver that hands out the mocked symbol provider and
 * access evaluator, and a mocked referencing type with mocked code unit details. Each test stubs
 * what its rule asks; the base only wires the mocks together.
 */
public abstract class ResolveRuleTest {
    /**
     * One namespace shared by every rule test, for tests that need to hand a namespace to the rule
     * under test.
     */
    protected static final Namespace NAMESPACE = Namespaces.parse("TestNamespace");

    @Mock
    protected StandardSymbolResolver symbols;
    @Mock
    protected SymbolProvider provider;
    @Mock
    protected AccessEvaluator access;
    @Mock
    protected TypeInfo referencingType;
    @Mock
    protected CodeUnitDetails codeUnit;
    @Mock
    protected TypeInfo lookupType;

    @BeforeMethod
    public void initMocks() {
        // The @Mock fields are null until this runs, so it must come before the stubbing below.
        // Running before each method gives every test fresh mocks.
        MockitoAnnotations.initMocks(this);
        // Rules reach the provider and the evaluator only through the resolver, so a test stubs
        // provider and access directly.
        Mockito.when(symbols.getSymbolProvider()).thenReturn(provider);
        Mockito.when(symbols.getAccessEvaluator()).thenReturn(access);
        Mockito.when(referencingType.getCodeUnitDetails()).thenReturn(codeUnit);
    }
}
