/*
 * Exercises the load and store validation visitors by passing hand-built variable descriptors
 * through accept and checking the error labels each records. Tests pick a descriptor kind (local,
 * standard field, dynamic field, SObject field or trigger property), set the resolver's
 * static-context flag or the shared context's previous identifier context, and then assert on the
 * load errors, the store errors or both. setUp runs before every test and rebuilds the resolver,
 * both error lists, both scopes, both visitors and the context, so flags set by one test never
 * reach the next. The mocked node reports BAR as its defining type, so every visibility question
 * is asked from inside BAR. Expected messages are built with I18nSupport from the same labels
 * VariableValidator records.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.TestNode;
import apex.jorje.semantic.tester.TestSymbolResolvers;
import apex.jorje.semantic.tester.matchers.ErrorMatchers;
import apex.jorje.services.I18nSupport;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class VariableValidateVisitorTest {
    /**
     * A private top-level type; used as a variable's own type so that, seen from BAR, the type
     * visibility check reports Foo.
     */
    private static final TypeInfo PRIVATE_FOO = StandardTypeInfoImpl.builder()
                                                                    .setApexBytecodeName("Foo")
                                                                    .setModifiers(ModifierGroups.PRIVATE)
                                                                    .buildResolved();

    /**
     * Built with global modifiers so the type itself is visible from BAR; tests use it to isolate
     * member-level visibility of its private fields.
     */
    private static final TypeInfo PUBLIC_FOO = StandardTypeInfoImpl.builder().setApexBytecodeName("Foo")
                                                                   .setModifiers(ModifierGroups.GLOBAL).buildResolved();

    /**
     * A private type nested in the global Foo; used as a defining type so the check on the type
     * that defines the variable is the one that fails, naming InnerFoo.
     */
    private static final TypeInfo PRIVATE_INNER_FOO = StandardTypeInfoImpl.builder().setApexBytecodeName("InnerFoo")
                                                                         .setModifiers(ModifierGroups.PRIVATE)
                                                                         .setEnclosingType(PUBLIC_FOO)
                                                                         .buildResolved();

    /**
     * A type whose file base is an empty trigger named Foo; it owns the underlying field and the
     * method in the trigger property test.
     */
    private static final TypeInfo TRIGGER_FOO = StandardTypeInfoImpl.builder()
                                                                    .setFileBase(TestConstants.EMPTY_SOURCE,
                                                                            CompilationUnitBuilder.emptyTrigger("Foo"))
                                                                    .buildResolved();

    private static final AstNode TRIGGER_NODE = TestNode.create(TRIGGER_FOO);
    private static final AstNode BAR_NODE = TestNode.create(TestConstants.BAR);

    /**
     * Shared builder for a user-generated void method named m; each test that creates a method
     * sets the defining type on it first.
     */
    private final StandardMethodInfoBuilder methodInfoBuilder = StandardMethodInfo.builder()
                                                                                  .setName("m")
                                                                                  .setGenerated(Generated.USER)
                                                                                  .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                                                                                  .setReturnType(TypeInfos.VOID);

    private SymbolResolver symbols;
    private VariableValidateLoadVisitor loadVisitor;
    private VariableValidateStoreVisitor storeVisitor;
    private Errors loadErrors;
    private Errors storeErrors;
    private ValidationScope storeScope;
    /**
     * Replaced in setUp by a Context with a synthetic location and previous set to NONE; tests
     * overwrite previous before asserting.
     */
    private VariableVisitor.Context context;
    @Mock
    private AstNode node;

    @BeforeMethod
    public void setUp() throws Exception {
        // Must run before the stubbing below, since it creates the node mock.
        MockitoAnnotations.initMocks(this);
        Mockito.when(node.getLoc()).thenReturn(Loc._SyntheticLoc());
        // Every check that asks the node for its defining type sees BAR.
        Mockito.when(node.getDefiningType()).thenReturn(TestConstants.BAR);

        // The static-context flag on these symbols is what validateContext reads; several tests
        // set it explicitly.
        this.symbols = TestSymbolResolvers.createEmptySymbols();

        // Separate error lists let the load and store results of one descriptor be checked
        // independently.
        this.loadErrors = new Errors();
        this.storeErrors = new Errors();
        ValidationScope loadScope = new ValidationScope(symbols, loadErrors);
        this.storeScope = new ValidationScope(symbols, storeErrors);

        // Positioned just inside of a type.
        this.loadVisitor = VariableValidateLoadVisitor.create(symbols, loadScope, node);
        // The store scope is kept in a field because the final-field tests push a method onto it.
        this.storeVisitor = VariableValidateStoreVisitor.create(symbols, storeScope, node);
        this.context = new VariableVisitor.Context();
    }

    /**
     * Both helpers reuse the same context object, so a test calling assertLoad then assertStore
     * checks both visitors under identical state.
     */
    private void assertLoad(Variable info, String expectedError) {
        info.accept(loadVisitor, context);
        MatcherAssert.assertThat(loadErrors.get(), ErrorMatchers.containsErrors(expectedError));
    }

    private void assertStore(Variable info, String expectedError) {
        info.accept(storeVisitor, context);
        MatcherAssert.assertThat(storeErrors.get(), ErrorMatchers.containsErrors(expectedError));
    }

    /**
     * The defining type BAR is visible but the local's type is private Foo, so the expected label
     * is the one validateVisibility records for the variable's own type.
     */
    @Test
    public void testLocalTypeNotVisible() {
        LocalInfo localInfo = LocalInfo.builder().setName("local").setType(PRIVATE_FOO).setDefiningType(TestConstants.BAR)
                                       .setModifiers(ModifierGroups.STATEMENT_EXECUTED).build();
        assertLoad(localInfo, I18nSupport.getLabel("type.not.visible", "Foo"));
        assertStore(localInfo, I18nSupport.getLabel("type.not.visible", "Foo"));
    }

    /**
     * Visibility of the defining type is checked before anything else in validateVisibility, so
     * the error names InnerFoo rather than Foo.
     */
    @Test
    public void testLocalDefiningTypeNotVisible() {
        LocalInfo localInfo = LocalInfo.builder().setName("f").setType(PUBLIC_FOO).setDefiningType(PRIVATE_INNER_FOO)
                                             .setModifiers(ModifierGroups.STATEMENT_EXECUTED).build();
        assertLoad(localInfo, I18nSupport.getLabel("type.not.visible", "InnerFoo"));
        assertStore(localInfo, I18nSupport.getLabel("type.not.visible", "InnerFoo"));
    }

    /**
     * Foo is global but the field is private, so the expected message is variable.not.visible with
     * the defining type and name joined by a dot: Foo.i.
     */
    @Test
    public void testFieldNotVisible() {
        StandardFieldInfo fieldInfo = StandardFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                         .setDefiningType(PUBLIC_FOO).setModifiers(ModifierGroups.PRIVATE)
                                                         .build();
        assertLoad(fieldInfo, I18nSupport.getLabel("variable.not.visible", "Foo.i"));
        assertStore(fieldInfo, I18nSupport.getLabel("variable.not.visible", "Foo.i"));
    }

    /**
     * With the static flag off, validateContext's static-context branch cannot fire; previous
     * STATIC with a field lacking STATIC reaches the branch for non-static fields reached through
     * a static reference.
     */
    @Test
    public void testNonStaticFieldWithStaticContext() {
        symbols.staticContext().set(false);
        StandardFieldInfo fieldInfo = StandardFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                         .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                                                         .setDefiningType(TestConstants.BAR).build();
        context.previous = IdentifierContext.STATIC;
        assertLoad(fieldInfo, I18nSupport.getLabel("invalid.non.static.variable.context", "i", TestConstants.BAR));
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.non.static.variable.context", "i", TestConstants.BAR));
    }

    /**
     * Static flag on, previous NONE and no STATIC modifier on the field match validateContext's
     * second branch, giving invalid.non.static.variable.context.
     */
    @Test
    public void testStaticFieldWithNonStaticContext() {
        symbols.staticContext().set(true);
        StandardFieldInfo fieldInfo = StandardFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                         .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                                                         .setDefiningType(TestConstants.BAR).build();
        context.previous = IdentifierContext.NONE;
        assertLoad(fieldInfo, I18nSupport.getLabel("invalid.non.static.variable.context", "i", TestConstants.BAR));
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.non.static.variable.context", "i", TestConstants.BAR));
    }

    /**
     * A STATIC field reached with previous OBJECT is neither STATIC nor NONE, so validateContext's
     * last branch records invalid.static.variable.context.
     */
    @Test
    public void testStaticFieldNonStaticContext() {
        symbols.staticContext().set(false);
        StandardFieldInfo fieldInfo = StandardFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                         .setModifiers(ModifierGroups.GLOBAL_STATIC)
                                                         .setDefiningType(TestConstants.BAR).build();
        context.previous = IdentifierContext.OBJECT;
        assertLoad(fieldInfo, I18nSupport.getLabel("invalid.static.variable.context", "i", TestConstants.BAR));
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.static.variable.context", "i", TestConstants.BAR));
    }

    /**
     * The field is private on Foo, so visibility fails and the expected error is
     * variable.not.visible even though the context would otherwise be acceptable.
     */
    @Test
    public void testInvalidDynamicField() {
        symbols.staticContext().set(false);

        DynamicFieldInfo fieldInfo = DynamicFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                     .setDefiningType(PUBLIC_FOO).setModifiers(ModifierGroups.PRIVATE)
                                                     .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                                                     .setStoreEmitter(DynamicFieldInfo.VariableEmitter.NOOP).build();
        context.previous = IdentifierContext.STATIC;
        assertLoad(fieldInfo, I18nSupport.getLabel("variable.not.visible", "Foo.i"));
        assertStore(fieldInfo, I18nSupport.getLabel("variable.not.visible", "Foo.i"));
    }

    /**
     * No load or store emitters are set here; the expected messages are the
     * invalid.field.type.load and invalid.field.type.store labels recorded by illegalLoad and
     * illegalStore.
     */
    @Test
    public void testIllegalDynamicField() {
        symbols.staticContext().set(false);

        DynamicFieldInfo fieldInfo = DynamicFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                     .setDefiningType(PUBLIC_FOO).setModifiers(ModifierGroups.PRIVATE)
                                                     .build();
        context.previous = IdentifierContext.STATIC;
        assertLoad(fieldInfo, I18nSupport.getLabel("invalid.field.type.load", fieldInfo.getName(), fieldInfo.getDefiningType()));
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.field.type.store", fieldInfo.getName(), fieldInfo.getDefiningType()));
    }

    /**
     * Emitters are present and the field is visible on BAR, so the error comes from the context: a
     * STATIC field after an OBJECT reference.
     */
    @Test
    public void testIllegalContextDynamicField() {
        symbols.staticContext().set(false);

        DynamicFieldInfo fieldInfo = DynamicFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                     .setDefiningType(TestConstants.BAR).setModifiers(ModifierGroups.GLOBAL_STATIC)
                                                     .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                                                     .setStoreEmitter(DynamicFieldInfo.VariableEmitter.NOOP).build();
        context.previous = IdentifierContext.OBJECT;
        assertLoad(fieldInfo, I18nSupport.getLabel("invalid.static.variable.context", "i", TestConstants.BAR));
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.static.variable.context", "i", TestConstants.BAR));
    }

    /**
     * The positive case: a visible static field on BAR, reached after a STATIC reference with
     * emitters set, must leave both error lists empty.
     */
    @Test
    public void testValidDynamicField() {
        symbols.staticContext().set(false);

        DynamicFieldInfo fieldInfo = DynamicFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                     .setDefiningType(TestConstants.BAR).setModifiers(ModifierGroups.GLOBAL_STATIC)
                                                     .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                                                     .setStoreEmitter(DynamicFieldInfo.VariableEmitter.NOOP).build();
        context.previous = IdentifierContext.STATIC;

        fieldInfo.accept(loadVisitor, context);
        MatcherAssert.assertThat(loadErrors.get(), Matchers.empty());

        fieldInfo.accept(storeVisitor, context);
        MatcherAssert.assertThat(storeErrors.get(), Matchers.empty());
    }

    /**
     * The context's isInitialStore stays false and the method m of BAR is set up as a plain user
     * method, so the store of a FINAL field is expected to fail validateFinalField.
     */
    @Test
    public void testFinalFieldAssignment() {
        StandardFieldInfo fieldInfo = StandardFieldInfo.builder().setName("i").setType(TypeInfos.INTEGER)
                                                         .setDefiningType(TestConstants.BAR)
                                                         .setModifiers(ModifierGroups.GLOBAL_FINAL).build();

        Method method = MethodFactory.create(BAR_NODE, methodInfoBuilder.setDefiningType(TestConstants.BAR),
                Statement.NOOP);
        // The method is resolved before being pushed so the scope's current method carries its
        // resolved info.
        method.resolve(symbols);

        // Pushing the method means the scope is no longer outside a method, which removes the
        // first exemption in validateFinalField.
        storeScope.push(method);
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.final.field.assignment", "i"));
    }

    /**
     * Same check for a final trigger property backed by a final field on the trigger type; the
     * expected label is the final field one, since validateFinalProperty hands non-accessor cases
     * to validateFinalField.
     */
    @Test
    public void testFinalTriggerPropertyAssignment() {
        TriggerPropertyInfo propertyInfo = TriggerPropertyInfo.builder().setName("i").setUnderlyingField(
                 new Field(TRIGGER_NODE, StandardFieldInfo.builder().setName("i").setModifiers(ModifierGroups.GLOBAL_FINAL).setType(
                        TypeInfos.INTEGER).setDefiningType(TRIGGER_FOO)))
                .setModifiers(ModifierGroups.GLOBAL_FINAL).setType(TypeInfos.INTEGER)
                .setDefiningType(TRIGGER_FOO).build(symbols);

        Method method = MethodFactory.create(TRIGGER_NODE, methodInfoBuilder.setDefiningType(TRIGGER_FOO),
                Statement.NOOP);
        method.resolve(symbols);
        storeScope.push(method);
        assertStore(propertyInfo, I18nSupport.getLabel("invalid.final.field.assignment", "i"));
    }

    /**
     * Only the store side is asserted; a static SObject field written after a STATIC reference is
     * expected to record invalid.field.type.store naming the field and BAR.
     */
    @Test
    public void testStaticSObjectFieldAssignment() {
        SObjectFieldInfo fieldInfo = SObjectFieldInfo.builder().setName("name").setType(TypeInfos.STRING)
                                                          .setModifiers(ModifierGroups.GLOBAL_STATIC)
                                                          .setDefiningType(TestConstants.BAR).build();
        context.previous = IdentifierContext.STATIC;
        assertStore(fieldInfo, I18nSupport.getLabel("invalid.field.type.store", "name", TestConstants.BAR));
    }

}
