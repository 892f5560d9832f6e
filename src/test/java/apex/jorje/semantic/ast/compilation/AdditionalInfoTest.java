/*
 * Tests the class metadata that AdditionalInfo writes. Each test sets up a mocked type, its parent
 * table, inner types, properties or code locations. init then pushes a type context holding a
 * mocked ASM ClassWriter and builds the AdditionalInfo, and walk validates and emits it. The
 * assertions check the arguments of ClassWriter.visit, of visitField for the generated private
 * static final String fields, and of the annotation visitor. setUp runs before every test and
 * stubs the mock type as a class with statement-executed modifiers, the Apex object bytecode name
 * and an empty namespace.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.tester.EmptySymbolProvider;
import apex.jorje.semantic.tester.TestAccessEvaluator;
import apex.jorje.semantic.tester.TestQueryValidators;
import apex.jorje.semantic.tester.TestSymbolResolvers;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.testng.PowerMockTestCase;
import org.powermock.reflect.Whitebox;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import shaded.org.objectweb.asm.AnnotationVisitor;
import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.FieldVisitor;
import shaded.org.objectweb.asm.Opcodes;

import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

/**
 * PowerMock must prepare these ASM classes so the mocks below can stub and verify their methods.
 */
@PrepareForTest({ClassWriter.class, FieldVisitor.class})
public class AdditionalInfoTest extends PowerMockTestCase {

    // A single type argument, so the generic types built in the tests have one parameter.
    private static final List<TypeInfo> ARGUMENT_TYPES = ImmutableList
            .of(ArgumentTypeInfos.T);

    @Mock
    private ClassWriter classWriter;
    @Mock
    private FieldVisitor fieldVisitor;
    @Mock
    private CodeUnitDetails codeUnitDetails;
    @Mock
    private GenericTypeInfo type;
    @Mock
    private ParentTable parents;
    @Mock
    private Emitter emitter;
    @Mock
    private SourceFile source;

    private AdditionalInfo additionalInfo;
    private List<Compilation> innerTypes;
    private List<Property> properties;

    // Reset to Object in setUp; a test may replace it before init, which hands it to the parent
    // table stub and to verifyVisit.
    private TypeInfo superType;
    // Immediate interfaces reported by the parent table; tests add to it before calling init.
    private Set<TypeInfo> interfaces;

    private TypeStack.TypeContext context;
    private TypeStack typeStack;
    @Mock
    private AnnotationVisitor annotationVisitor;
    private TestAccessEvaluator accessEvaluator;

    @BeforeMethod
    public void setUp() throws Exception {
        // A new evaluator for each test; it reports generic type support as available, which every
        // test relies on.
        accessEvaluator = new TestAccessEvaluator();
        // Set globally for all tests.
        accessEvaluator.setHasApexGenericType(true);

        innerTypes = new ArrayList<>();
        properties = new ArrayList<>();

        Mockito.when(codeUnitDetails.getType()).thenReturn(type);
        // Any TypeInfoVisitor passed to the mock type gets false back.
        Mockito.when(type.accept(Matchers.<TypeInfoVisitor>any())).thenReturn(false);
        Mockito.when(type.getRootUnreifiedType()).thenReturn(type);
        Mockito.when(type.getUnitType()).thenReturn(UnitType.CLASS);
        Mockito.when(type.getModifiers()).thenReturn(ModifierGroups.STATEMENT_EXECUTED);
        Mockito.when(type.parents()).thenReturn(parents);
        Mockito.when(type.getNamespace()).thenReturn(Namespaces.EMPTY);
        Mockito.when(type.getCodeUnitDetails()).thenReturn(codeUnitDetails);
        Mockito.when(codeUnitDetails.getName()).thenReturn("ApexBaseClass");
        Mockito.when(codeUnitDetails.getSource()).thenReturn(source);

        superType = TypeInfos.OBJECT;
        interfaces = new HashSet<>();

        // The mock takes the bytecode and Apex names of the built-in Apex object type, which the
        // types built in later tests also use, so verifyVisit can read the expected class name
        // from this mock in every test.
        Mockito.stub(type.getBytecodeName()).toReturn(InternalTypeInfos.APEX_OBJECT.getBytecodeName());
        Mockito.stub(type.getApexName()).toReturn(InternalTypeInfos.APEX_OBJECT.getApexName());

        // Returns the mocked FieldVisitor for any arguments; the field value doesn't matter here
        Method visitField = Whitebox.getMethod(ClassWriter.class, "visitField", int.class, String.class, String.class, String.class, Object.class);
        PowerMockito.doReturn(fieldVisitor).when(classWriter, visitField)
                .withArguments(Mockito.anyInt(),
                        Mockito.anyString(),
                        Mockito.anyString(),
                        Mockito.anyString(),
                        Mockito.any());

        // The annotation visitor is returned only for the additional-type descriptor with visible
        // set to true.
        PowerMockito.when(classWriter, "visitAnnotation", InternalTypeInfos.SFDC_ADDITIONAL_TYPE.getTypeSignature(), true)
                .thenReturn(annotationVisitor);

        typeStack = new TypeStack();
        // A real TypeStack, so the context pushed in init is the one AdditionalInfo finds during
        // emit.
        Mockito.when(emitter.getTypeStack()).thenReturn(typeStack);
    }

    // Must run after the test has set superType, interfaces, innerTypes and properties, because it
    // captures them here.
    private void init(TypeInfo type) {
        Mockito.when(parents.isResolved()).thenReturn(true);
        Mockito.when(parents.superType()).thenReturn(superType);
        Mockito.when(parents.immediateInterfaces()).thenReturn(interfaces);

        context = TypeStack.TypeContext.builder()
                .setType(type)
                .setClassWriter(classWriter)
                .build();
        // Pushed here and never popped; each test gets a new stack from setUp.
        typeStack.push(context);

        additionalInfo = AdditionalInfo.builder()
                .setDefiningType(type)
                .setInnerTypes(innerTypes)
                .setProperties(properties)
                .build();
    }

    // The varargs parameter, not the Set field of the same name, is the expected array of
    // interface bytecode names; calling with no arguments expects an empty array.
    private void verifyVisit(String... interfaces) {
        // Expects class-file version 1.1, the type's Java modifiers with ACC_SUPER added, no
        // generic signature, and the super type's bytecode name.
        verify(classWriter, times(1))
                .visit(Opcodes.V1_1,
                        ModifierGroups.STATEMENT_EXECUTED.getJavaModifiers() | Opcodes.ACC_SUPER,
                        type.getBytecodeName(),
                        null,
                        superType.getBytecodeName(),
                        interfaces);
    }

    // Checks that exactly one private static final String field with this name and constant was
    // written and that its visitor was ended.
    private void verifyVisitField(String fieldName, String value) {
        verify(classWriter, times(1))
                .visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL,
                        fieldName,
                        TypeInfos.STRING.getTypeSignature(),
                        null,
                        value);

        verify(fieldVisitor, times(1)).visitEnd();
    }

    // Fails if any field at all was written.
    private void verifyNoVisitField() {
        verify(classWriter, times(0))
                .visitField(Mockito.anyInt(),
                        Mockito.anyString(),
                        Mockito.anyString(),
                        Mockito.anyString(),
                        Mockito.any());

        verify(fieldVisitor, times(0)).visitEnd();
    }


    // Validation errors are thrown before emit, so a test fails here rather than in the emit
    // assertions.
    private void walk() {
        final SymbolResolver symbols = TestSymbolResolvers.createTestSymbols(EmptySymbolProvider.get(),
                accessEvaluator,
                new TestQueryValidators.Noop());
        final Errors errors = new Errors();
        additionalInfo.validate(symbols, new ValidationScope(symbols, errors));
        errors.throwIfAny();

        additionalInfo.emit(emitter);
    }

    @Test
    public void testEmptyClass() {
        init(type);
        walk();

        verifyVisit();
        verifyNoVisitField();
    }

    @Test
    public void testExtendClass() {
        // Built from an empty class with the same bytecode name as the mock, so the expected name
        // in verifyVisit still matches.
        final TypeInfo type = StandardTypeInfoImpl.builder()
                .setFileBase(source, CompilationUnitBuilder.emptyClass("ApexBaseClass"))
                .setApexBytecodeName(InternalTypeInfos.APEX_OBJECT.getBytecodeName())
                .setParents(parents)
                .buildResolved();

        // Date replaces Object, so visit must carry Date's bytecode name as the super type; no
        // field is expected.
        superType = TypeInfos.DATE;

        init(type);
        walk();

        verifyNoVisitField();
        verifyVisit();
    }

    @Test
    public void testEmitGenericTypesForClasses() {
        final TypeInfo type = GenericTypeInfo.builder()
                .setFileBase(source, CompilationUnitBuilder.emptyClass("ApexBaseClass"))
                .setApexBytecodeName(InternalTypeInfos.APEX_OBJECT.getBytecodeName())
                .setModifiers(ModifierGroups.GLOBAL)
                .setParents(parents)
                .setTypeArguments(ARGUMENT_TYPES)
                .buildResolved();

        // One interface is a generic instance of the type itself with an Integer argument; the
        // other is plain Boolean.
        interfaces.add(GenericTypeInfoFactory.create(type, TypeInfos.INTEGER));
        interfaces.add(TypeInfos.BOOLEAN);

        init(type);
        walk();

        // The parameterized-types value is compared as an exact string, while visit still lists
        // the generic interface under the type's own bytecode name beside Boolean.
        verifyVisitField("__sfdcParameterizedTypes", "System/ApexBaseClass@java/lang/Integer,java/lang/Boolean@");
        verifyVisit(type.getBytecodeName(), TypeInfos.BOOLEAN.getBytecodeName());
    }

    @Test
    public void testDoNotEmitGenericTypesForClassesIfNone() {
        // Only non-generic interfaces, so no parameterized-types field is written, though both
        // interfaces still reach visit.
        interfaces.add(TypeInfos.STRING);
        interfaces.add(TypeInfos.BOOLEAN);

        Mockito.when(type.getUnitType()).thenReturn(UnitType.CLASS);

        init(type);
        walk();

        verifyNoVisitField();
        // The expected array is compared in order, so visit must receive Boolean before String.
        verifyVisit(TypeInfos.BOOLEAN.getBytecodeName(), TypeInfos.STRING.getBytecodeName());
    }

    @Test
    public void testDoNotEmitGenericTypesForInterfaces() {
        // Same generic setup as the class test but with an interface unit type, for which no
        // parameterized-types field may be written.
        final GenericTypeInfo type = GenericTypeInfo.builder()
                .setFileBase(source, CompilationUnitBuilder.emptyClass("ApexBaseClass"))
                .setApexBytecodeName(InternalTypeInfos.APEX_OBJECT.getBytecodeName())
                .setModifiers(ModifierGroups.GLOBAL)
                .setUnitType(UnitType.INTERFACE)
                .setParents(parents)
                .setTypeArguments(ARGUMENT_TYPES)
                .setBasicType(BasicType.APEX_OBJECT)
                .buildResolved();

        interfaces.add(GenericTypeInfoFactory.create(type, TypeInfos.INTEGER));
        interfaces.add(TypeInfos.BOOLEAN);

        // The source reports the current version for this test only.
        Mockito.when(source.getVersion()).thenReturn(Version.CURRENT);
        Mockito.when(codeUnitDetails.getSource()).thenReturn(source);

        init(type);
        walk();

        verifyNoVisitField();
        verifyVisit(type.getBytecodeName(), TypeInfos.BOOLEAN.getBytecodeName());
    }

    // Returns a mocked compilation whose output type has the enclosing type's Apex name, a dot and
    // the given name as its Apex name.
    private Compilation createInnerType(TypeInfo enclosingType, String name) {
        final Compilation unit = Mockito.mock(Compilation.class);
        final CompilationOutput output = Mockito.mock(CompilationOutput.class);
        final TypeInfo innerType = Mockito.mock(TypeInfo.class);

        final String apexName = enclosingType.getApexName() + "." + name;
        Mockito.when(innerType.getApexName()).thenReturn(apexName);

        Mockito.when(unit.getOutput()).thenReturn(output);
        Mockito.when(output.getType()).thenReturn(innerType);

        return unit;
    }

    @Test
    public void testEmitInnerTypes() {
        innerTypes.add(createInnerType(type, "Foo"));
        innerTypes.add(createInnerType(type, "Bar"));

        init(type);
        walk();

        // The expected value holds only the simple names, with Bar before Foo even though Foo was
        // added first.
        verifyVisitField("__sfdcInnerTypes", "Bar,Foo");
        verifyVisit();
    }

    // The property's encoding and its name are both the given string.
    private Property createProperty(String encoding) {
        final Property property = Mockito.mock(Property.class);
        final PropertyInfo info = Mockito.mock(PropertyInfo.class);

        Mockito.when(property.getInfo()).thenReturn(info);

        Mockito.when(info.encode()).thenReturn(encoding);
        Mockito.when(info.getName()).thenReturn(new Identifier(null, encoding));

        return property;
    }

    @Test
    public void testEmitProperties() {
        properties.add(createProperty("encoding1"));
        properties.add(createProperty("encoding2"));

        init(type);
        walk();

        // Compared as an exact string built from the two encodings, so changing either encoding
        // changes the expected value.
        verifyVisitField("__sfdcProperties", "H4sIAAAAAAAAAFvzloG1hEE4NS85PyUzL91QB8YyAgDu9OJiGgAAAA==");
        verifyVisit();
    }

    @Test
    public void testEmitAdditionalCodeLocations() {
        // Locations are added after init, which creates the context they go into, and before walk,
        // which emits them.
        init(type);
        context.addAdditionalCodeLocation(1);
        context.addAdditionalCodeLocation(2);
        context.addAdditionalCodeLocation(7);
        context.addAdditionalCodeLocation(9);

        walk();
        // The four locations come out comma-separated, in the order they were added.
        verifyVisitField("_sfdcAdditionalCodeLocations", "1,2,7,9");
        verifyVisit();
    }

    @Test
    public void testEmitSuppressedCodeLocations() {
        init(type);
        context.addSuppressedCodeLocation(1);
        context.addSuppressedCodeLocation(2);
        context.addSuppressedCodeLocation(7);
        context.addSuppressedCodeLocation(9);

        walk();
        verifyVisitField("_sfdcSuppressedCodeLocations", "1,2,7,9");
        verifyVisit();
    }

    @Test
    public void testVisit() {
        // An annotation unit type with with-sharing modifiers and a package id, so both annotation
        // values are expected.
        Mockito.when(type.getUnitType()).thenReturn(UnitType.ANNOTATION);
        Mockito.when(type.getModifiers()).thenReturn(
                ModifierGroup.builder().addModifiers(ModifierTypeInfos.WITH_SHARING).build());
        Mockito.when(source.getAllPackageId()).thenReturn("allPackageId");

        init(type);
        walk();

        verify(annotationVisitor, times(1)).visit("pacAllPackageId", "allPackageId");
        // The sharing value is written as the enum constant's name.
        verify(annotationVisitor, times(1)).visit("withSharingType", SharingType.WITH.name());
    }

    @Test
    public void testSharingTypeInheritNotVisited() {
        Mockito.when(type.getUnitType()).thenReturn(UnitType.ANNOTATION);
        // No package id is stubbed here, so the mock source returns null for it; with these
        // modifiers neither annotation value may be written.
        Mockito.when(type.getModifiers()).thenReturn(ModifierGroups.STATEMENT_EXECUTED);

        init(type);
        walk();

        verify(annotationVisitor, times(0)).visit(eq("pacAllPackageId"), Mockito.any());
        verify(annotationVisitor, times(0)).visit(eq("withSharingType"), Mockito.any());
    }
}
