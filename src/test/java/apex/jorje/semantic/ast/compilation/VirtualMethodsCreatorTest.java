/*
 * Tests VirtualMethodsCreator.create, which fills a type's virtual method table from the type's
 * own methods and its parent's virtual table, and records override errors in a multimap keyed by
 * type. The child and parent TypeInfo objects are Mockito mocks, but they return real
 * StandardMethodTable instances, so each test can add methods before create runs and inspect the
 * tables afterwards. setUp gives both types an empty parent table. Tests that need inheritance
 * call resolveParents, which makes superType the parent, before adding methods and calling create.
 * The final data-driven test compiles whole Apex snippets through ValidationTester and matches the
 * reported error text.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtTester;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.tester.MockTypeEquivalence;
import apex.jorje.semantic.tester.TestModifierGroups;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.semantic.tester.matchers.ErrorMatchers;
import apex.jorje.semantic.tester.matchers.IsMultiMapWithSize;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;

import org.hamcrest.MatcherAssert;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class VirtualMethodsCreatorTest {
  /**
   * Single-modifier and combined modifier groups shared by the tests; the two override groups
   * differ only in global versus private, which drives the visibility tests.
   */
  private static final ModifierGroup ONLY_STATIC = ModifierGroup.builder().addModifiers(ModifierTypeInfos.STATIC)
    .build();
  private static final ModifierGroup ONLY_GLOBAL = ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL)
    .build();
  private static final ModifierGroup ONLY_PUBLIC = ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC)
    .build();
  private static final ModifierGroup VIRTUAL_OVERRIDE_GLOBAL = ModifierGroup.builder()
    .addModifiers(ModifierTypeInfos.OVERRIDE, ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.GLOBAL)
    .build();
  private static final ModifierGroup VIRTUAL_OVERRIDE_PRIVATE = ModifierGroup.builder()
    .addModifiers(ModifierTypeInfos.OVERRIDE, ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.PRIVATE)
    .build();
  /**
   * A user-generated global equals defined on the Apex object type, taking a Boolean and returning
   * the object type; assertMethodAdded expects it to replace an existing entry with the same
   * signature.
   */
  private static final MethodInfo EQUALS = StandardMethodInfo.builder().setDefiningType(InternalTypeInfos.APEX_OBJECT)
    .setName("equals").setReturnType(InternalTypeInfos.APEX_OBJECT)
    .setGenerated(Generated.USER).setModifiers(VirtualMethodsCreatorTest.ONLY_GLOBAL)
    .setNamedParameterTypes(TypeInfos.BOOLEAN).build();
  /**
   * Same name, parameters and return type as EQUALS but public instead of global, so
   * testLowerVisibilityBuiltInAdded checks that the narrower modifier still gets it added without
   * a visibility error.
   */
  private static final MethodInfo HASHCODE = StandardMethodInfo.builder()
    .setDefiningType(InternalTypeInfos.APEX_OBJECT)
    .setName("equals").setReturnType(InternalTypeInfos.APEX_OBJECT)
    .setGenerated(Generated.USER).setModifiers(VirtualMethodsCreatorTest.ONLY_PUBLIC)
    .setNamedParameterTypes(TypeInfos.BOOLEAN).build();
  /**
   * A global, parameterless hashCode on the Apex object type, added by testRemoveObjectHashCode.
   */
  private static final MethodInfo HASH_CODE = StandardMethodInfo.builder()
    .setDefiningType(InternalTypeInfos.APEX_OBJECT)
    .setName("hashCode").setReturnType(InternalTypeInfos.APEX_OBJECT).setGenerated(Generated.USER)
    .setModifiers(VirtualMethodsCreatorTest.ONLY_GLOBAL).build();
  /**
   * Name under which symbols is stubbed to resolve superType from type.
   */
  private static final TypeRef SUPER_NAME = JadtTester.type(JadtTester.BAR_ID.value);
  @Mock
  private SymbolResolver symbols;
  @Mock
  private CodeUnitDetails codeUnitDetails;
  @Mock
  private TypeInfo type;
  @Mock
  private TypeInfo superType;
  private MethodTable virtualTable;
  private MethodTable superVirtualTable;
  private MethodTable methods;
  /**
   * Collects errors from create; setUp makes a new one for each test, so the empty-map assertions
   * only see errors from the current test.
   */
  private Multimap<TypeInfo, CompilationException> errorMap;
  /**
   * Built in setUp from the foo name, the child type and Integer; used to look up the child's foo
   * in the virtual table and as the argument of the expected error labels.
   */
  private Signature fooSignature;

  /**
   * Builds a parameterless foo returning Integer. A child version and a parent version share name
   * and shape, so create compares them as override candidates; only the modifiers vary between
   * tests.
   */
  private static MethodInfo createFooInteger(TypeInfo definingType, ModifierGroup modifiers) {
    return StandardMethodInfo.builder().setDefiningType(definingType)
      .setName(JadtTester.FOO_ID)
      .setReturnType(TypeInfos.INTEGER)
      .setGenerated(Generated.USER)
      .setModifiers(modifiers).build();
  }

  /**
   * Same foo name but returning String with virtual, override and global modifiers, so it clashes
   * with the Integer version on return type.
   */
  private static MethodInfo createFooString(TypeInfo definingType) {
    return StandardMethodInfo.builder().setDefiningType(definingType)
      .setName(JadtTester.FOO_ID)
      .setReturnType(TypeInfos.STRING)
      .setGenerated(Generated.USER)
      .setModifiers(VIRTUAL_OVERRIDE_GLOBAL).build();
  }

  /**
   * A global constructor named foo; testConstructors expects create to leave it out of the virtual
   * table.
   */
  private static MethodInfo createFooConstructor(TypeInfo definingType) {
    return StandardMethodInfo.builder().setDefiningType(definingType)
      .setConstructor()
      .setName(JadtTester.FOO_ID)
      .setGenerated(Generated.USER)
      .setModifiers(ONLY_GLOBAL).build();
  }

  /**
   * TestNG runs this before every test, so each test starts with fresh empty method tables and
   * mocks that have not been stubbed by earlier tests.
   */
  @BeforeMethod
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    virtualTable = new StandardMethodTable();
    superVirtualTable = new StandardMethodTable();
    methods = new StandardMethodTable();
    ParentTable parents = new StandardParentTable();

    Mockito.when(codeUnitDetails.isApexSourceBased()).thenReturn(true);
    // Resolving with a null super type and no interfaces leaves type without a parent until
    // resolveParents replaces this table.
    parents.resolve(null, Collections.emptySet(), false);
    Mockito.when(type.getCodeUnitDetails()).thenReturn(codeUnitDetails);
    Mockito.when(type.parents()).thenReturn(parents);
    Mockito.when(type.methods()).thenReturn(methods);
    Mockito.when(type.virtualMethods()).thenReturn(virtualTable);
    Mockito.when(type.getModifiers()).thenReturn(TestModifierGroups.EMPTY);
    // The later stub for any visitor wins, so accept returns type itself for every visitor except
    // the equivalence-input visitor stubbed just below.
    Mockito.when(type.accept((TypeInfoVisitor) Matchers.any())).thenReturn(true);
    Mockito.when(type.accept((TypeInfoVisitor) Matchers.any())).thenReturn(type);
    Mockito.when(type.accept((TypeInfoVisitor) TypeInfoEquivalence.CalculateEquivalenceInputTypeVisitor.get())).thenReturn(MockTypeEquivalence.get());

    // superType gets its own resolved, parent-less table and its own virtual table, which the
    // tests fill directly instead of running create on it.
    ParentTable superParents = new StandardParentTable();
    superParents.resolve(null, Collections.emptySet(), false);
    MethodTable superMethods = new StandardMethodTable();
    Mockito.when(superType.methods()).thenReturn(superMethods);
    Mockito.when(superType.parents()).thenReturn(superParents);
    Mockito.when(superType.virtualMethods()).thenReturn(superVirtualTable);
    Mockito.when(superType.getModifiers()).thenReturn(TestModifierGroups.EMPTY);
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.any())).thenReturn(true);
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.any())).thenReturn(superType);
    // For the mock equivalence visitor superType answers false, overriding the catch-all stubs
    // above for that argument.
    Mockito.when(superType.accept((TypeInfoVisitor) MockTypeEquivalence.get())).thenReturn(false);
    Mockito.when(superType.accept((TypeInfoVisitor) TypeInfoEquivalence.CalculateEquivalenceInputTypeVisitor.get())).thenReturn(MockTypeEquivalence.get());

    Mockito.when(symbols.lookupTypeInfo(type, SUPER_NAME)).thenReturn(superType);

    errorMap = LinkedListMultimap.create();
    fooSignature = SignatureFactory.createWithDefiningType(JadtTester.FOO_ID.value, type, TypeInfos.INTEGER);
  }

  /**
   * Replaces type's parent table with one resolved against superType. It must run before create,
   * because create reads the parent table at that point.
   */
  private void resolveParents() {
    ParentTable parents = new StandardParentTable();
    Mockito.when(type.parents()).thenReturn(parents);
    parents.resolve(superType, Collections.emptySet(), false);
  }

  /**
   * An unresolved table gains three entries from create even when type declares nothing (see
   * assertMethodNotAdded); here the table is resolved first, so create leaves it at zero.
   */
  @Test
  public void testResolvedVirtualTableIsNotAltered() {
    // Given an already resolved virtual table
    virtualTable.resolve();

    // When i create
    VirtualMethodsCreator.create(errorMap, type);

    // Then i get no errors
    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
    // And nothing is added to the virtual methods
    MatcherAssert.assertThat(virtualTable.all(), org.hamcrest.Matchers.empty());
  }

  @Test
  public void testCreateDoesNotThrow() {
    // When i create
    methods.addNoDuplicatesAllowed(createFooInteger(type, ONLY_GLOBAL)).throwIfError();
    // With no parent, a plain global method that is neither virtual nor override produces no
    // error.
    VirtualMethodsCreator.create(errorMap, type);

    // Then i get no errors
    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
  }

  @Test
  public void testCreateWithParent() {
    // Given a parent with an overridden method in the virtual table
    resolveParents();
    MethodInfo method = createFooInteger(type, VIRTUAL_OVERRIDE_GLOBAL);
    methods.addNoDuplicatesAllowed(method).throwIfError();
    // The parent's virtual table holds a foo with the same Integer return type, so the child's
    // override matches it.
    superVirtualTable.addNoDuplicatesAllowed(createFooInteger(superType, VIRTUAL_OVERRIDE_GLOBAL)).throwIfError();

    // When i create
    VirtualMethodsCreator.create(errorMap, type);

    // Then the method overrides the parent's method
    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
    // Four entries are the three that create always adds in these tests plus foo.
    MatcherAssert.assertThat(type.virtualMethods().all(), org.hamcrest.Matchers.hasSize(4));
    // The child's method, not the parent's, is stored under the shared signature.
    MatcherAssert.assertThat(type.virtualMethods().get(fooSignature), org.hamcrest.Matchers.is(method));
  }

  @Test
  public void testDifferentReturnTypes() {
    // Given a parent with an override with a different return type
    resolveParents();
    methods.addNoDuplicatesAllowed(createFooInteger(type, VIRTUAL_OVERRIDE_GLOBAL)).throwIfError();
    // Parent foo returns String while the child's returns Integer, so the signatures match but the
    // return types clash.
    superVirtualTable.addNoDuplicatesAllowed(createFooString(superType)).throwIfError();

    // When i create
    VirtualMethodsCreator.create(errorMap, type);

    // Then i see the appropriate error
    MatcherAssert.assertThat(errorMap, ErrorMatchers
      .containsMultiErrors(I18nSupport.getLabel("method.types.clash", TypeInfos.INTEGER, TypeInfos.STRING, "type")));
  }

  @Test
  public void testNoOverrideProvided() {
    // The parent's foo is virtual, but the child redeclares it without override, which must be
    // reported.
    assertMethodError(createFooInteger(type, ONLY_GLOBAL), createFooInteger(superType, VIRTUAL_OVERRIDE_GLOBAL),
      I18nSupport.getLabel("methods.must.override", fooSignature));
  }

  @Test
  public void testLowerVisibility() {
    // A private override of a global parent method narrows visibility and is rejected.
    assertMethodError(createFooInteger(type, VIRTUAL_OVERRIDE_PRIVATE),
      createFooInteger(superType, VIRTUAL_OVERRIDE_GLOBAL),
      I18nSupport
        .getLabel("cannot.reduce.method.visibility.override", fooSignature));
  }

  @Test
  public void testLowerVisibilityBuiltInAdded() {
    // No parent is resolved here; the public equals is still added and no visibility error is
    // raised.
    assertMethodAdded(HASHCODE);
  }

  @Test
  public void testNoOverrideNeededVisibility() {
    // The parent's foo is private, so the child's override finds nothing it may override.
    assertMethodError(createFooInteger(type, VIRTUAL_OVERRIDE_GLOBAL),
      createFooInteger(superType, VIRTUAL_OVERRIDE_PRIVATE),
      I18nSupport.getLabel("method.does.not.override", fooSignature));
  }

  /**
   * Shared arrangement for the single-error cases: it resolves the parent first, places myMethod
   * in type's own methods and parentMethod in the parent's virtual table, then runs create.
   */
  private void assertMethodError(MethodInfo myMethod, MethodInfo parentMethod, String error) {
    // Given a parent method and child method that should produce errors
    resolveParents();
    methods.addNoDuplicatesAllowed(myMethod).throwIfError();
    superVirtualTable.addNoDuplicatesAllowed(parentMethod).throwIfError();

    // When we create an error is recorded
    VirtualMethodsCreator.create(errorMap, type);

    // Then i see the appropriate error
    MatcherAssert.assertThat(errorMap, ErrorMatchers.containsMultiErrors(error));
  }

  @Test
  public void testNoOverrideNeeded() {
    // When no parents exist and we override something
    methods.addNoDuplicatesAllowed(createFooInteger(type, VIRTUAL_OVERRIDE_GLOBAL)).throwIfError();
    // With no parent resolved, an override modifier has nothing to match.
    VirtualMethodsCreator.create(errorMap, type);

    // Then an error says the method does not override anything
    MatcherAssert.assertThat(errorMap, ErrorMatchers.containsMultiErrors(
      I18nSupport.getLabel("method.does.not.override", fooSignature)));
  }

  /**
   * Constructors never enter the virtual table.
   */
  @Test
  public void testConstructors() {
    // When we create a constructor
    assertMethodNotAdded(createFooConstructor(type));
  }

  /**
   * Static methods are also kept out of the virtual table.
   */
  @Test
  public void testStatics() {
    // When we create a static method
    assertMethodNotAdded(createFooInteger(type, ONLY_STATIC));
  }

  private void assertMethodNotAdded(MethodInfo method) {
    methods.addNoDuplicatesAllowed(method).throwIfError();

    VirtualMethodsCreator.create(errorMap, type);

    // It does not get added
    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
    // The count stays at the three entries that create adds on its own, proving the method was not
    // added.
    MatcherAssert.assertThat(type.virtualMethods().all(), org.hamcrest.Matchers.hasSize(3));
    MatcherAssert.assertThat(type.virtualMethods().get(method.getSignature()), org.hamcrest.Matchers.nullValue());
  }

  @Test
  public void testRemoveObjectHashCode() {
    // When we create a user defined global hashCode
    assertMethodAdded(HASH_CODE);
  }

  @Test
  public void testRemoveObjectEquals() {
    // When we create a user defined global equals
    assertMethodAdded(EQUALS);
  }

  /**
   * Unlike assertMethodNotAdded, the count stays at three with the method present, so the method
   * takes over an entry with the same signature rather than becoming a fourth.
   */
  private void assertMethodAdded(MethodInfo method) {
    methods.addNoDuplicatesAllowed(method).throwIfError();

    VirtualMethodsCreator.create(errorMap, type);

    // It does get added
    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
    MatcherAssert.assertThat(type.virtualMethods().all(), org.hamcrest.Matchers.hasSize(3));
    MatcherAssert.assertThat(type.virtualMethods().get(method.getSignature()), org.hamcrest.Matchers.is(method));
  }

  @Test
  public void testOverrideObjectEqualsRequiresNoOverride() {
    // superType reports the Apex object type's bytecode name; the two accept stubs that follow
    // match any visitor, and the later one, returning true, wins.
    Mockito.when(superType.getBytecodeName()).thenReturn(InternalTypeInfos.APEX_OBJECT.getBytecodeName());
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.anyObject())).thenReturn(superVirtualTable);
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.any())).thenReturn(true);

    // A global equals(Object) returning Boolean without override is accepted with no error.
    methods.addNoDuplicatesAllowed(StandardMethodInfo.builder()
      .setDefiningType(type)
      .setReturnType(TypeInfos.BOOLEAN)
      .setName("equals")
      .setNamedParameterTypes(TypeInfos.OBJECT)
      .setModifiers(ModifierGroups.GLOBAL)
      .setGenerated(Generated.USER)
      .build());

    VirtualMethodsCreator.create(errorMap, type);

    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
  }

  @Test
  public void testOverrideObjectHashCodeRequiresNoOverride() {
    Mockito.when(superType.getBytecodeName()).thenReturn(InternalTypeInfos.APEX_OBJECT.getBytecodeName());
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.anyObject())).thenReturn(superVirtualTable);
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.any())).thenReturn(true);

    // A global Integer hashCode() without override is likewise accepted.
    methods.addNoDuplicatesAllowed(StandardMethodInfo.builder()
      .setDefiningType(type)
      .setReturnType(TypeInfos.INTEGER)
      .setName("hashCode")
      .setModifiers(ModifierGroups.GLOBAL)
      .setGenerated(Generated.USER)
      .build()).throwIfError();

    VirtualMethodsCreator.create(errorMap, type);

    MatcherAssert.assertThat(errorMap, IsMultiMapWithSize.anEmptyMultiMap());
  }

  @Test
  public void testOverrideObjectToStringRequiresOverride() {
    Mockito.when(superType.getBytecodeName()).thenReturn(InternalTypeInfos.APEX_OBJECT.getBytecodeName());
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.anyObject())).thenReturn(superVirtualTable);
    Mockito.when(superType.accept((TypeInfoVisitor) Matchers.any())).thenReturn(true);

    // By contrast, a global toString without override must be reported; the label uses the
    // signature's Apex form.
    MethodInfo toString = StandardMethodInfo.builder()
      .setDefiningType(type)
      .setReturnType(TypeInfos.STRING)
      .setName("toString")
      .setModifiers(ModifierGroups.GLOBAL)
      .setGenerated(Generated.USER)
      .build();
    methods.addNoDuplicatesAllowed(toString).throwIfError();

    VirtualMethodsCreator.create(errorMap, type);

    MatcherAssert.assertThat(errorMap, ErrorMatchers.containsMultiErrors(
      I18nSupport.getLabel("methods.must.override", toString.getSignature().getApexValue())));
  }

  /**
   * Each row pairs an Apex snippet with the exact error message compiling it must produce:
   * overriding a non-virtual method, redefining a virtual method without override, override with
   * no match, reduced visibility, and an unimplemented abstract method.
   */
  @DataProvider
  Object[][] invalidData() {
    return new Object[][]{
      {
        "public virtual class Foo { public abstract class fooWrapper{ public void m(){} } class Bar extends FooWrapper { public override void m(){} } }", // Can only override virtual methods
        I18nSupport.getLabel("non.virtual.methods.cannot.override", "void Foo.Bar.m()")
      },
      {
        "public virtual class Foo { virtual void m(){} class Bar extends Foo { public void m(){} } } ", // Virtual methods override must be annotated
        I18nSupport.getLabel("methods.must.override", "void Foo.Bar.m()")
      },
      {
        "public virtual class Foo { void m1(){} class Bar extends Foo { public override void m(){} } } ", // The method of the subtype "m" does not override another definition
        I18nSupport.getLabel("method.does.not.override", "void Foo.Bar.m()")
      },
      {
        "public virtual class Foo { public virtual void m(){} class Bar extends Foo { private override void m(){} } } ", // The method of the subtype "m" cannot reduce the visibility
        I18nSupport.getLabel("cannot.reduce.method.visibility.override", "void Foo.Bar.m()")
      },
      {
        "public abstract class Foo { abstract void m(); class Bar extends Foo { } } ", // Class of subtype Bar does not implement the abstract method "m"
        I18nSupport.getLabel("class.must.implement.abstract.method", "Foo.Bar", "void Foo.m()")
      }
    };
  }

  /**
   * Runs once for each data row, so each snippet is compiled and checked on its own.
   */
  @Test(dataProvider = "invalidData")
  public void testInvalid(String code, String expectedError) {
    ValidationTester tester = new ValidationTester();
    // The snippets are parsed with the NAMED parser type before validation.
    tester.setParserType(ParserWrapper.Type.NAMED);
    // Fails the test unless compilation of code reports expectedError.
    tester.assertFailure(code, expectedError);
  }
}
