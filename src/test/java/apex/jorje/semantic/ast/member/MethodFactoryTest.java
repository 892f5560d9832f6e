/*
 * TestNG tests checking the Generated value that each factory path gives a method. A mocked
 * SymbolResolver maps the FOO class type reference to Integer for any defining type, so the return
 * type of the test methods resolves, and the defining node's type is Integer.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.JadtTester;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestNode;

import java.util.Optional;

import org.hamcrest.MatcherAssert;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class MethodFactoryTest {
    private static final Optional<TypeRef> SOME_CLASS = Optional.of(JadtTester.FOO_CLASS_TYPE);
    private static final AstNode NODE = TestNode.create(TypeInfos.INTEGER);

    @Mock private SymbolResolver symbols;

    @BeforeMethod
    public void setUp() {
        // Fresh mocks are created before every test, and the stub below must come after this call.
        MockitoAnnotations.initMocks(this);

        // Any defining type combined with FOO_CLASS_TYPE resolves to INTEGER, so a declared return
        // type of FOO resolves cleanly.
        Mockito.when(symbols.lookupTypeInfo(Matchers.any(TypeInfo.class), Matchers.eq(JadtTester.FOO_CLASS_TYPE)))
                .thenReturn(TypeInfos.INTEGER);
    }

    @Test
    public void testAnonymous() {
        // create passes the builder through untouched, so ANONYMOUS set here must come back
        // unchanged.
        Method method = MethodFactory.create(
                NODE, StandardMethodInfo.builder()
                                        .setDefiningType(TypeInfos.INTEGER)
                                        .setName(JadtTester.FOO_ID)
                                        .setReturnType(TypeInfos.INTEGER)
                                        .setGenerated(Generated.ANONYMOUS)
                                        .setModifiers(ModifierGroups.STATEMENT_EXECUTED),
                Statement.NOOP
        );

        method.resolve(symbols);

        MatcherAssert.assertThat(method.getMethodInfo().getGenerated(), org.hamcrest.Matchers.is(Generated.ANONYMOUS));
    }

    @Test
    public void testUser() {
        // Integer is equivalent to neither the internal exception nor the object type, so USER is
        // expected; the empty body becomes a no-op statement.
        Method method = MethodFactory.createUserMethod(
                NODE, MethodDecl._MethodDecl(
                        JadtTester.EMPTY_MODIFIERS,
                        SOME_CLASS, JadtFactory.identifier("method"), JadtTester.EMPTY_PARAMETER,
                        Optional.empty()
                )
        );

        method.resolve(symbols);

        MatcherAssert.assertThat(method.getMethodInfo().getGenerated(), org.hamcrest.Matchers.is(Generated.USER));
    }
}
