/*
 * Tests `ReifiedMethodsInitializer`. The first two tests reify a one-placeholder type "foo" (T as
 * Integer) and check that the single cloned method keeps its name, modifiers, generated kind and
 * constructor flag and points back to the original. They also check that the clone's defining
 * type, return type and parameter types are the reified ones. The later tests go through
 * `GenericTypeInfoFactory` and chained builders: distinct reifications get distinct clones, a
 * nested Set<Set<String>> resolves, a three-level chain resolves, and an unresolved element type
 * does not make method lookup fail.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.tester.matchers.IsType;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ReifiedMethodsInitializerTest {

  /**
   * Paired by position with TYPES, so T maps to INTEGER.
   */
  private static final List<TypeInfo> ARGUMENT_TYPE_INFOS =
      ImmutableList.of(
          ArgumentTypeInfos.T
          );
  private static final List<TypeInfo> TYPES =
      ImmutableList.of(
          TypeInfos.INTEGER
          );

  /**
   * Shared with `nonGenericType`; `testMultiLevelTypeParameterResolution3` also hands this same
   * table to its innermost type.
   */
  private MethodTable methods;
  private GenericTypeInfo nonGenericType;
  private GenericTypeInfo genericType;
  private ReifiedMethodsInitializer initializer;

  @BeforeMethod
  public void setUp() {
    methods = new StandardMethodTable();
    nonGenericType =
        GenericTypeInfo.builder()
            .setApexBytecodeName("foo")
            .setTypeArguments(ARGUMENT_TYPE_INFOS)
            .setMethods(methods)
            .buildResolved();

    genericType =
        GenericTypeInfo.builder()
            .setUnreifiedType(nonGenericType)
            .setTypeArguments(TYPES)
            .buildResolved();

    initializer = new ReifiedMethodsInitializer();
  }

  /**
   * The varargs are compared as an ordered list, so parameter order matters; passing none asserts
   * the clone has no parameters.
   */
  private void assertClonedMethod(
      MethodInfo newMethod,
      MethodInfo originalMethod,
      TypeInfo returnType,
      TypeInfo... parameterTypes) {
    MatcherAssert.assertThat(newMethod.getName(), Matchers.is(originalMethod.getName()));

    // assert everything is the same OTHER than defining type, return type and parameter types
    MatcherAssert.assertThat(newMethod.getGenerated(), Matchers.is(originalMethod.getGenerated()));
    MatcherAssert.assertThat(newMethod.getModifiers(), Matchers.is(originalMethod.getModifiers()));
    MatcherAssert.assertThat(
        newMethod.isConstructor(), Matchers.is(originalMethod.isConstructor()));
    MatcherAssert.assertThat(newMethod.getName(), Matchers.is(originalMethod.getName()));
    MatcherAssert.assertThat(
        newMethod.getCanonicalName(), Matchers.is(originalMethod.getCanonicalName()));

    // The clone must expose the original method as its method interface, keeping the link to its
    // source.
    MatcherAssert.assertThat(
        newMethod.getMethodInterface(), Matchers.is(originalMethod));
    MatcherAssert.assertThat(newMethod.getDefiningType(), IsType.isType(genericType));
    MatcherAssert.assertThat(newMethod.getReturnType(), IsType.isType(returnType));
    MatcherAssert.assertThat(newMethod.getParameterTypes(), Matchers.is(Arrays.asList(parameterTypes)));
  }

  @Test
  public void testReturnTypeConverted() {
    MethodInfo originalMethod =
        StandardMethodInfo.builder()
            .setName("foo")
            .setDefiningType(nonGenericType)
            .setGenerated(Generated.USER)
            .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
            .setReturnType(ArgumentTypeInfos.T)
            .build();

    // Added with duplicates allowed and without resolving; the initializer then reads it through
    // the unreified type's methods.
    methods.addDuplicatesAllowed(originalMethod);

    // This local `methods` hides the table field of the same name.
    Collection<MethodInfo> methods = initializer.get(genericType).all();

    MatcherAssert.assertThat(methods, Matchers.hasSize(1));
    assertClonedMethod(Iterables.getOnlyElement(methods), originalMethod, TypeInfos.INTEGER);
  }

  @Test
  public void testParameterTypesConverted() {
    MethodInfo originalMethod =
        StandardMethodInfo.builder()
            .setName("foo")
            .setDefiningType(nonGenericType)
            .setGenerated(Generated.USER)
            .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
            .setReturnType(TypeInfos.VOID)
            .setNamedParameterTypes(TypeInfos.BOOLEAN, ArgumentTypeInfos.T)
            .build();

    methods.addDuplicatesAllowed(originalMethod);

    Collection<MethodInfo> methods = initializer.get(genericType).all();

    MatcherAssert.assertThat(methods, Matchers.hasSize(1));
    assertClonedMethod(
        Iterables.getOnlyElement(methods), originalMethod, TypeInfos.VOID, TypeInfos.BOOLEAN, TypeInfos.INTEGER);
  }

  @Test
  public void testGenericMethodCloning() {
    // This calls GenericTypeInfoFactory.createSet, which asks for Set<TypeInfos.INTEGER>
    TypeInfo intSet = GenericTypeInfoFactory.createSet(TypeInfos.INTEGER);
    // SignatureFactory.create takes the method name, then the return type and then the parameters,
    // so "clone" here is a no-argument method returning the set type itself.
    MethodTable intMethods = intSet.methods();

    // This calls GenericTypeInfoFactory.createSet, which asks for Set<TypeInfos.STRING>
    TypeInfo stringSet = GenericTypeInfoFactory.createSet(TypeInfos.STRING);
    MethodTable stringMethods = stringSet.methods();

    // The entries aren't the same
    MatcherAssert.assertThat(
        intMethods.get(SignatureFactory.create("clone", intSet)),
        Matchers.not(stringMethods.get(SignatureFactory.create("clone", stringSet))));
  }

  @Test
  public void testMultiLevelTypeParameterResolution() {
    TypeInfo innerSet = GenericTypeInfoFactory.createSet(TypeInfos.STRING);
    TypeInfo outerSet = GenericTypeInfoFactory.createSet(innerSet);

    // For Set<Set<String>>, clone must return the outer reified type, not the inner one and not a
    // placeholder.
    MatcherAssert.assertThat(
        outerSet.methods().get(SignatureFactory.create("clone", outerSet)).getReturnType(),
        IsType.isType(outerSet));
  }

  @Test
  public void testMultiLevelTypeParameterResolution3() {
    ArgumentTypeInfo paramTypePlaceholder = ArgumentTypeInfo.create("P");
    ArgumentTypeInfo returnTypePlaceholder = ArgumentTypeInfo.create("R");
    // Trace: Foo<P,R> declares m(P): R. The middle type reifies P as K and R as Integer, giving
    // m(K): Integer. The outermost type reifies the middle type's arguments as String and Integer,
    // giving m(String): Integer.
    GenericTypeInfo innermostType = GenericTypeInfo.builder()
      .setApexBytecodeName("Foo")
      .setTypeArguments(paramTypePlaceholder, returnTypePlaceholder)
      .setMethods(methods)
      .setModifiers(ModifierGroups.GLOBAL)
      .buildResolved();

    // Added with duplicates disallowed to the shared `methods` table that innermostType was built
    // with.
    innermostType.methods().addNoDuplicatesAllowed(StandardMethodInfo.builder()
      .setDefiningType(innermostType)
      .setName("m")
      .setNamedParameterTypes(paramTypePlaceholder)
      .setReturnType(returnTypePlaceholder)
      .setGenerated(Generated.USER)
      .setModifiers(ModifierGroups.GLOBAL)
      .build()
    );

    GenericTypeInfo middleType = GenericTypeInfo.builder()
      .setUnreifiedType(innermostType)
      .setTypeArguments(ArgumentTypeInfos.K, TypeInfos.INTEGER)
      .buildResolved();

    GenericTypeInfo outermostType = GenericTypeInfo.builder()
      .setUnreifiedType(middleType)
      .setTypeArguments(TypeInfos.STRING, TypeInfos.INTEGER)
      .buildResolved();

    // Reification must produce exactly one clone, not one per level of the chain.
    MatcherAssert.assertThat(outermostType.methods().all(), Matchers.iterableWithSize(1));
    MatcherAssert.assertThat(
      outermostType.methods().get(
        SignatureFactory.create("m", TypeInfos.INTEGER, TypeInfos.STRING)),
          Matchers.is(Matchers.not(Matchers.nullValue())));

    // The middle type keeps K as its parameter type, because K is itself a placeholder at that
    // level.
    MatcherAssert.assertThat(middleType.methods().all(), Matchers.iterableWithSize(1));
    MatcherAssert.assertThat(
      middleType.methods().get(
        SignatureFactory.create("m", TypeInfos.INTEGER, ArgumentTypeInfos.K)),
          Matchers.is(Matchers.not(Matchers.nullValue())));
  }

  @Test
  public void testClonedWithUnresolvedType() {
    // The element type is unresolved; the test passes as long as the `methods()` call below does
    // not throw.
    TypeInfo outerSet =
        GenericTypeInfoFactory.createList(
            UnresolvedTypeInfoFactory.create("foo")); // This is used to mimic an "external" reference type,
                                                      // which should just use the same interface

    // Getting the methods must not fail
    outerSet.methods();
  }
}
