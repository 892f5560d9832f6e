/*
 * Tests PropertyInfo's accessors and its NAME_COMPARATOR. Before each test a fresh PropertyDecl is
 * built with an abstract modifier, Integer type and the FOO_ID name. Its getter and setter are
 * both private and have no statement. The comparator test sorts Mockito mocks whose only stubbed
 * behaviour is getName.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.JadtTester;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestNode;
import apex.jorje.semantic.tester.TestSymbolResolvers;
import apex.jorje.semantic.tester.matchers.IsType;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class PropertyInfoTest {
    private static final SymbolResolver SYMBOLS = TestSymbolResolvers.createEmptySymbols();
    /**
     * Private modifier and no statement body, so both accessors of the declaration count as
     * declared without a body (YES).
     */
    private static final PropertyGetter PROPERTY_GETTER =
            new PropertyGetter(JadtTester.NO_LOC, Optional.of(Modifier._PrivateModifier(JadtTester.NO_LOC)), Optional.empty());
    private static final PropertySetter PROPERTY_SETTER =
            new PropertySetter(JadtTester.NO_LOC, Optional.of(Modifier._PrivateModifier(JadtTester.NO_LOC)), Optional.empty());
    private static final AstNode NODE = TestNode.create(InternalTypeInfos.APEX_OBJECT);

    private PropertyDecl body;

    @Mock
    private PropertyInfo fooInfo;

    @Mock
    private PropertyInfo barInfo;

    @BeforeMethod
    public void setUp() {
        // Mocks are re-created before every test method, so stubs from one test do not carry into
        // another.
        MockitoAnnotations.initMocks(this);
        Optional<PropertyGetter> getter = Optional.of(PROPERTY_GETTER);
        Optional<PropertySetter> setter = Optional.of(PROPERTY_SETTER);
        this.body = new PropertyDecl(Lists.newArrayList(Modifier._AbstractModifier(JadtTester.NO_LOC)), JadtTester.INTEGER_TYPE, JadtTester.FOO_ID, getter, setter);
    }

    @Test
    public void testNewPropertyInfo() {
        // The field is resolved against empty symbols before use; the defining type and type
        // asserted later are the ones set on this builder.
        final Field field = new Field(NODE, StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID.value)
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED));
        field.resolve(SYMBOLS);

        final PropertyInfo info = new PropertyInfo(field, body,
                ModifierGroups.STATEMENT_EXECUTED,
                ModifierGroups.STATEMENT_EXECUTED,
                ModifierGroups.STATEMENT_EXECUTED);

        // Name and location come from the declaration, while the defining type and type come from
        // the backing field.
        MatcherAssert.assertThat(info.getName(), Matchers.is(JadtTester.FOO_ID));
        MatcherAssert.assertThat(info.getDefiningType(), IsType.isType(InternalTypeInfos.APEX_OBJECT));
        MatcherAssert.assertThat(info.getType(), IsType.isType(TypeInfos.INTEGER));
        // getLoc returns the name identifier's location, so this holds because FOO_ID carries
        // NO_LOC.
        MatcherAssert.assertThat(info.getLoc(), Matchers.is(JadtTester.NO_LOC));
    }

    @Test
    public void testPropertyInfoNameComparator() {
        // Only getName is stubbed, which is all the comparator reads from a property.
        Mockito.when(fooInfo.getName()).thenReturn(JadtTester.FOO_ID);
        Mockito.when(barInfo.getName()).thenReturn(JadtTester.BAR_ID);

        // The input order is foo then bar, and the expected bar-then-foo result shows the
        // ascending sort by name value.
        List<PropertyInfo> infoList = ImmutableList.of(fooInfo, barInfo).stream()
                .sorted(PropertyInfo.NAME_COMPARATOR).collect(MoreIterables.toUnmodifiableList(2));
        MatcherAssert.assertThat(infoList, Matchers.contains(barInfo, fooInfo));
    }
}
