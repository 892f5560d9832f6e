/*
 * Tests the MoreIterables helpers: ensureNone and ensureAny on a one-element list, insertion order
 * from linkedHashSet, and parentTypes and methodTypes against Mockito mocks of TypeInfo,
 * ParentTable and MethodInfo. The data providers build rows from the mock fields, and each
 * parameterised test re-stubs those same shared mocks from its row before asserting.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.tester.matchers.IterableMatchers;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class MoreIterablesTest {
	@Mock
	private TypeInfo type;
	@Mock
	private TypeInfo superType;
	@Mock
	private TypeInfo interfaceType;
	@Mock
	private ParentTable parents;
	@Mock
	private MethodInfo method;

	@Test
	public void testEnsureNone() throws Exception {
		// ensureNone is false when some element matches the predicate and true when none does;
		// ensureAny below gives the opposite results for the same inputs.
		MatcherAssert.assertThat(MoreIterables.ensureNone(ImmutableList.of("foo"), Predicate.isEqual("foo")), Matchers.is(false));
		MatcherAssert.assertThat(MoreIterables.ensureNone(ImmutableList.of("foo"), Predicate.isEqual("bar")), Matchers.is(true));
	}

	@Test
	public void testEnsureAny() throws Exception {
		MatcherAssert.assertThat(MoreIterables.ensureAny(ImmutableList.of("foo"), Predicate.isEqual("foo")), Matchers.is(true));
		MatcherAssert.assertThat(MoreIterables.ensureAny(ImmutableList.of("foo"), Predicate.isEqual("bar")), Matchers.is(false));
	}

	@Test
	public void testLinkedHashSet() throws Exception {
		final Set<String> set = MoreIterables.linkedHashSet("a", "b", "c", "d");
		// Matchers.contains checks order as well as membership, so this asserts that insertion
		// order is kept.
		MatcherAssert.assertThat(set, Matchers.contains("a", "b", "c", "d"));
	}

	@DataProvider
	Object[][] parentTypesData() {
		// The mock fields stay null until initMocks runs, and a data provider runs before its test
		// with no @BeforeMethod in this class, so it must initialise them itself.
		MockitoAnnotations.initMocks(this);

		// Each row is super type, immediate interfaces, expected result: a null super type is left
		// out, and a present super type comes before the interfaces.
		return new Object[][] {
			{null, Collections.<TypeInfo>emptySet(), Collections.<TypeInfo>emptyList()},
			{superType, Collections.<TypeInfo>emptySet(), ImmutableList.of(superType)},
			{null, Collections.singleton(interfaceType), ImmutableList.of(interfaceType)},
			{superType, Collections.singleton(interfaceType), ImmutableList.of(superType, interfaceType)},
		};
	}

	@Test(dataProvider = "parentTypesData")
	public void testParentTypes(TypeInfo superType, Set<TypeInfo> interfaces, List<TypeInfo> expected) throws
			Exception {
		// The superType parameter shadows the field of the same name, so the stubs below use the
		// row's value, which may be null.
		Mockito.when(this.type.parents()).thenReturn(this.parents);
		Mockito.when(this.parents.superType()).thenReturn(superType);
		Mockito.when(this.parents.immediateInterfaces()).thenReturn(interfaces);

		MatcherAssert.assertThat(MoreIterables.parentTypes(this.type), IterableMatchers.contains(expected));
	}

	@DataProvider
	Object[][] methodTypesData() {
		MockitoAnnotations.initMocks(this);

		// Each row is return type, parameter types, expected result: the return type comes first,
		// then each parameter type, and using the same mock twice shows that duplicates are kept.
		return new Object[][] {
			{this.type, Collections.<TypeInfo>emptyList(), ImmutableList.of(this.type)},
			{this.type, ImmutableList.of(this.type), ImmutableList.of(this.type, this.type)},
		};
	}

	@Test(dataProvider = "methodTypesData")
	public void testMethodTypes(TypeInfo returnType, List<TypeInfo> parameterTypes, List<TypeInfo> expected) throws
			Exception {
		Mockito.when(this.method.getReturnType()).thenReturn(returnType);
		Mockito.when(this.method.getParameterTypes()).thenReturn(parameterTypes);

		MatcherAssert.assertThat(MoreIterables.methodTypes(this.method), IterableMatchers.contains(expected));
	}
}
