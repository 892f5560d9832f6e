/*
 * Checks what emitting a ModifierNode writes through the emitter's annotation visitor when the
 * target is a mocked class, field or method writer. Each writer's visitAnnotation is stubbed to
 * return one shared mocked AnnotationVisitor. visitAll's three emits therefore pile their calls
 * onto that single mock, and the tests count across all three. The cases cover an empty group, a
 * group with a modifier, a group with a source location and a method with a developer name. Each
 * case checks which keys were visited and how often.
 */
package apex.jorje.semantic.ast.modifier;

import static apex.jorje.semantic.symbol.type.TypeInfoTables.MODIFIER_TYPES;
import static apex.jorje.semantic.tester.TestConstants.FOO;
import static org.mockito.Mockito.anyBoolean;
import static org.mockito.Mockito.anyObject;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.powermock.api.mockito.PowerMockito.when;

import apex.jorje.data.JadtTester;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.tester.TestModifierGroups;

import org.mockito.Mock;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.testng.PowerMockTestCase;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import shaded.org.objectweb.asm.AnnotationVisitor;
import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.FieldVisitor;
import shaded.org.objectweb.asm.MethodVisitor;

/**
 * Names the ASM classes PowerMock prepares, so the mocks below can be stubbed by method name in
 * setUp.
 */
@PrepareForTest({ClassWriter.class, FieldVisitor.class, MethodVisitor.class})
public class ModifierGroupEmitTest extends PowerMockTestCase {
    private static final ModifierGroup LOC_MODIFIERS
            = ModifierGroup.builder().setLoc(JadtTester.loc(1, 1, 10, 55)).build();

    private Emitter emitter;
    @Mock
    private ClassWriter classWriter;
    @Mock
    private FieldVisitor fieldWriter;
    @Mock
    private MethodVisitor methodWriter;
    @Mock
    private AnnotationVisitor annotationVisitor;
    @Mock
    private SourceFile source;

    // The stubs match only a visitAnnotation call with the SFDC_MODIFIERS signature and true; any
    // other call gets the mock's default null instead of the shared annotation visitor.
    @BeforeMethod
    public void setUp() throws Exception {
        // Mock all of the methods used to emit annotations to the ClassWriter,
        // FieldVisitor, and MethodVisitor.

        // ClassWriter
        when(classWriter, "visitAnnotation",
                InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true)
                .thenReturn(annotationVisitor);

        // FieldVisitor
        when(fieldWriter, "visitAnnotation",
                InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true)
                .thenReturn(annotationVisitor);

        // MethodVisitor
        when(methodWriter, "visitAnnotation",
                InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true)
                .thenReturn(annotationVisitor);

        emitter = new Emitter();
    }

    // Emits the same node once per writer, setting and unsetting the target around each emit so
    // every emit sees exactly one writer. Only the method writer gets the developer name, which is
    // why testHasDeveloperName expects one visit while the other tests expect three.
    private void visitAll(ModifierGroup modifiers, String developerName) {
        ModifierNode node = new ModifierNode(FOO, modifiers);

        emitter.getAnnotationVisitor().set(classWriter);
        node.emit(emitter);
        emitter.getAnnotationVisitor().unset();

        emitter.getAnnotationVisitor().set(fieldWriter);
        node.emit(emitter);
        emitter.getAnnotationVisitor().unset();

        emitter.getAnnotationVisitor().set(methodWriter, developerName);
        node.emit(emitter);
        emitter.getAnnotationVisitor().unset();
    }

    // Fails if the bytecode name of any known modifier type was visited as an annotation key,
    // whatever its value.
    private void verifyNoSfdcModifier() {
        for (ModifierTypeInfo modifier : MODIFIER_TYPES.values()) {
            verify(annotationVisitor, times(0)).visit(eq(modifier.getBytecodeName()), anyObject());
        }
    }

    @Test
    public void testNoAnnotationNeeded() {
        visitAll(TestModifierGroups.EMPTY, null);

        verifyNoSfdcModifier();

        // An empty group with no developer name must not open a modifier annotation on any of the
        // three writers.
        verify(classWriter, times(0)).visitAnnotation(anyString(), anyBoolean());
        verify(fieldWriter, times(0)).visitAnnotation(anyString(), anyBoolean());
        verify(methodWriter, times(0)).visitAnnotation(anyString(), anyBoolean());
    }

    @Test
    public void testHasSfdcModifiers() {
        visitAll(ModifierGroups.STATEMENT_EXECUTED, null);

        verify(annotationVisitor, times(3))
                .visit(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED.getBytecodeName(), true);
        verify(annotationVisitor, times(0)).visit(eq("developerName"), anyObject());
        verify(annotationVisitor, times(0)).visit(eq("line"), anyObject());
        verify(annotationVisitor, times(0)).visit(eq("column"), anyObject());
    }

    @Test
    public void testHasLineNumber() {
        visitAll(LOC_MODIFIERS, null);

        verifyNoSfdcModifier();
        verify(annotationVisitor, times(0)).visit(eq("developerName"), anyObject());
        verify(annotationVisitor, times(3)).visit("line", 10);
        verify(annotationVisitor, times(3)).visit("column", 55);
    }

    @Test
    public void testHasDeveloperName() {
        visitAll(TestModifierGroups.EMPTY, "foobar");

        verifyNoSfdcModifier();
        verify(annotationVisitor, times(1)).visit("developerName", "foobar");
        verify(annotationVisitor, times(0)).visit(eq("line"), anyObject());
        verify(annotationVisitor, times(0)).visit(eq("column"), anyObject());
    }
}
