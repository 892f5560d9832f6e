/*
 * Compiles Apex sources end to end and checks what the compiler hands back. Each test builds a
 * Run, whose constructor wraps the sources, a test symbol provider, an access evaluator, no-op
 * query validators and an optional extra visitor into a CompilationInput, then compiles at once.
 * The test then reads the compiler's error list, the code units, their emitted bytecode and their
 * reference maps. Bytecode is parsed back with ASM through a CheckClassAdapter, so a class with a
 * bad structure fails in the read helper before any assertion. The HELPER and OUTER fixtures are
 * shared across several tests, and OUTER's total method calls Helper.twice, so both must be
 * compiled together.
 */
package apex.jorje.semantic.compiler;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.sameInstance;
import static org.testng.Assert.expectThrows;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.tester.TestAccessEvaluator;
import apex.jorje.semantic.tester.TestQueryValidators;
import apex.jorje.semantic.tester.TestSObjectTypeInfos;
import apex.jorje.semantic.tester.TestSymbolProvider;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.CheckClassAdapter;
import org.testng.annotations.Test;

/**
 * Runs the compiler's jobs end to end, the way a host calls it: sources and the host's callbacks
 * in a CompilationInput, then compile and read the units, errors, outputs and references.
 */
public class ApexCompilerTest {

    private static SourceFile source(String... lines) {
        return SourceFile.builder().setBody(String.join("\n", lines)).build();
    }

    /**
     * One compiler run: the compiler, for its errors and references, and the units it returned.
     */
    private static class Run {
        final ApexCompiler compiler;
        final List<CodeUnit> units;

        /**
         * Compilation happens in the constructor, so every Run is compiled exactly once and both
         * fields are filled when it returns; additionalPass may be null, as it is for the compile
         * and compileAnonymous helpers.
         */
        Run(ParserWrapper.Type parserType, SymbolProvider symbols, AstVisitor<AdditionalPassScope> additionalPass,
                SourceFile... sources) {
            final CompilationInput input = new CompilationInput(Arrays.asList(sources), symbols,
                new TestAccessEvaluator(), new TestQueryValidators.Noop(), additionalPass);
            compiler = ApexCompiler.builder().setInput(input).setParserType(parserType).build();
            units = compiler.compile();
        }

        /**
         * Matches the Apex name ignoring case and skips units that have no node or no type; the
         * first match wins, and a missing unit fails with an AssertionError that carries the name
         * asked for.
         */
        CodeUnit unit(String name) {
            return units.stream()
                .filter(unit -> unit.getNode() != null && unit.getType() != null
                    && unit.getType().getApexName().equalsIgnoreCase(name))
                .findFirst()
                .orElseThrow(() -> new AssertionError("no unit " + name));
        }

        /**
         * The texts serve both as assertion values and as failure messages, so a failed empty()
         * check shows what the compiler reported.
         */
        List<String> errorTexts() {
            return compiler.getErrors().stream().map(CompilationException::getError).collect(Collectors.toList());
        }
    }

    /**
     * The NAMED parser expects class, interface, enum or trigger declarations, while
     * compileAnonymous below parses the sources as anonymous blocks of statements.
     */
    private static Run compile(SourceFile... sources) {
        return new Run(ParserWrapper.Type.NAMED, new TestSymbolProvider(), null, sources);
    }

    private static Run compileAnonymous(SourceFile... sources) {
        return new Run(ParserWrapper.Type.ANONYMOUS, new TestSymbolProvider(), null, sources);
    }

    /**
     * The location is cast to RealLoc, so an error reported without a real source position fails
     * here with a ClassCastException; each message is prefixed with the error text, so a failure
     * shows which error had the wrong position.
     */
    private static void assertError(CompilationException error, String label, int line, int column) {
        assertThat(error.getError(), is(label));
        final Loc.RealLoc loc = (Loc.RealLoc) error.getLoc();
        assertThat(error.getError() + " line", loc.line, is(line));
        assertThat(error.getError() + " column", loc.column, is(column));
    }

    /**
     * factor is a static field and twice reads it, so testEmission can find the GETSTATIC for
     * factor inside twice.
     */
    private static final SourceFile HELPER = source(
        "public class Helper {",
        "    public static Integer factor = 2;",
        "    public static Integer twice(Integer x) {",
        "        return x * factor;",
        "    }",
        "}");

    private static final SourceFile OUTER = source(
        "public class Outer {",
        "    public class Inner {",
        "        public Integer value;",
        "    }",
        "    public enum Color { RED, GREEN }",
        "    public Integer count { get; set; }",
        "    private Color shade;",
        "    public Outer() {",
        "        count = 1;",
        "        shade = Color.RED;",
        "    }",
        "    public Integer total(Integer a) {",
        "        Inner i = new Inner();",
        "        i.value = a;",
        "        return Helper.twice(a) + i.value + count;",
        "    }",
        "}");

    @Test
    public void testNamedTypes() {
        final Run run = compile(OUTER, HELPER,
            source("public interface Shape {", "    Integer area();", "}"),
            source("public enum Level { LOW, HIGH }"));
        assertThat(run.errorTexts(), empty());
        run.compiler.throwErrorsIfAny();
        final List<String> names = run.units.stream().map(unit -> unit.getType().getApexName())
            .collect(Collectors.toList());
        // contains checks order as well as content, so units must come back in the order the
        // sources were given, one unit per top-level type.
        assertThat(names, contains("Outer", "Helper", "Shape", "Level"));
    }

    @Test
    public void testSemanticErrors() {
        // Only the first three sources are expected to fail; the namespaced RunAsReturn class,
        // whose only return is inside a runAs block, must compile with no error, which hasSize(3)
        // checks.
        final Run run = compile(
            source(
                "public class Undeclared {",
                "    public void m() {",
                "        missing = 1;",
                "    }",
                "}"),
            source(
                "public class Mismatch {",
                "    public void m() {",
                "        Integer i = 'text';",
                "    }",
                "}"),
            source(
                "public class NoReturn {",
                "    public Integer m() {",
                "        Integer i = 1;",
                "    }",
                "}"),
            SourceFile.builder().setNamespace(Namespaces.create("ns")).setBody(String.join("\n",
                "public class RunAsReturn {",
                "    public Integer m() {",
                "        System.runAs(Package.Version.Request) { return 1; }",
                "    }",
                "}")).build());
        final List<CompilationException> errors = run.compiler.getErrors();
        assertThat(run.errorTexts().toString(), errors, hasSize(3));
        // Column 9 is the first character after the eight spaces of indent.
        assertError(errors.get(0), I18nSupport.getLabel("variable.does.not.exist", "missing"), 3, 9);
        // The error points at the variable name: eight spaces and "Integer " take columns 1 to 16,
        // so i is at column 17.
        assertError(errors.get(1), I18nSupport.getLabel("illegal.assignment", "String", "Integer"), 3, 17);
        // A missing return is reported at the method name: four spaces, "public " and "Integer "
        // fill columns 1 to 19, putting m at column 20.
        assertError(errors.get(2), I18nSupport.getLabel("missing.return.statement", "Integer"), 2, 20);
        // The thrown exception is the first collected error itself, not a new exception wrapping
        // it.
        final CompilationException thrown = expectThrows(CompilationException.class, run.compiler::throwErrorsIfAny);
        assertThat(thrown, sameInstance(errors.get(0)));
    }

    /**
     * A parent's unresolved super type is reported in the parent's unit, also when a child
     * compiled first resolved the parent's table.
     */
    @Test
    public void testUnresolvedParentOfParent() {
        // Child comes first, so compiling Child resolves Base's parent table before Base's own
        // node is reached; contains requires exactly one error, so Missing is reported once and
        // only in Base's unit.
        final Run run = compile(
            source("public class Child extends Base { }"),
            source("public virtual class Base extends Missing { }"));
        final List<String> baseErrors = run.unit("Base").getErrors().get().stream()
            .map(CompilationException::getError).collect(Collectors.toList());
        assertThat(baseErrors, contains(I18nSupport.getLabel("invalid.unresolved.type", "Missing")));
    }

    @Test
    public void testTrigger() {
        final Run run = compile(source(
            "trigger AccountTrigger on Account (before insert, after update) {",
            "    Integer count = 0;",
            "}"));
        assertThat(run.errorTexts(), empty());
        final CompilationOutput.ExtendedTriggerInfo info = run.unit("AccountTrigger").getOutput().getTriggerInfo();
        assertThat(info, notNullValue());
        assertThat(TypeInfoEquivalence.isEquivalent(info.getEntityTypeInfo(), TestSObjectTypeInfos.ACCOUNT), is(true));
        // Usages come back in the order they were declared in the trigger header.
        assertThat(info.getUsages(), contains(TriggerUsage.BEFORE_INSERT, TriggerUsage.AFTER_UPDATE));
        assertThat(read(run.unit("AccountTrigger").getOutput().getBytes()).superName, is("java/lang/Object"));
    }

    @Test
    public void testAnonymousBlock() {
        final Run valid = compileAnonymous(source(
            "Integer total = 0;",
            "for (Integer i = 0; i < 3; i++) {",
            "    total += i;",
            "}"));
        assertThat(valid.errorTexts(), empty());
        // A valid anonymous block yields a single unit, and its class extends java/lang/Object.
        assertThat(read(valid.units.get(0).getOutput().getBytes()).superName, is("java/lang/Object"));

        final Run invalid = compileAnonymous(source(
            "Integer total = 0;",
            "Integer wrong = 'text';"));
        assertThat(invalid.compiler.getErrors(), hasSize(1));
        // Column 9 is the variable name: "Integer " takes columns 1 to 8, so wrong starts at
        // column 9.
        assertError(invalid.compiler.getErrors().get(0),
            I18nSupport.getLabel("illegal.assignment", "String", "Integer"), 2, 9);
    }

    @Test
    public void testEmission() {
        final Run run = compile(OUTER, HELPER, source(
            "public class Shapes {",
            "    public interface Shape { Integer area(); }",
            "    public class Square implements Shape { public Integer area() { return 1; } }",
            "}"), source(
            "public class Ledger {",
            "    public static Integer f(Object a, Integer b) { return 1; }",
            "    public static Integer f(Integer a, Object b) { return 2; }",
            "    public static Integer f(Integer a, Long b) { return 3; }",
            "    public Integer m(Map<String, Integer> counts, List<Decimal> amounts) {",
            "        amounts[0] = f(1, 2);",
            "        return counts.get('a');",
            "    }",
            "}"));
        assertThat(run.errorTexts(), empty());
        final CompilationOutput outer = run.unit("Outer").getOutput();

        final ClassNode outerClass = read(outer.getBytes());
        assertThat(outerClass.name, is("Outer"));
        assertThat(fieldNames(outerClass), hasItems("shade"));
        assertThat(methodNames(outerClass), hasItems("<init>", "total"));
        // Inner outputs are keyed by bytecode name, ignoring case.
        assertThat(outer.getInnerOutputs().size(), is(2));
        for (String inner : ImmutableList.of("Outer$Inner", "Outer$Color")) {
            final CompilationOutput innerOutput = outer.getInnerOutputs().get(inner);
            assertThat(inner, innerOutput, notNullValue());
            assertThat(read(innerOutput.getBytes()).name, is(innerOutput.getType().getBytecodeName()));
        }
        // Lines 9, 10 and 13 to 15 hold statements; the class line and blank members hold none.
        assertThat(outer.getLines().get(9), is(true));
        assertThat(outer.getLines().get(15), is(true));
        assertThat(outer.getLines().get(3), is(false));

        final ClassNode helperClass = read(run.unit("Helper").getOutput().getBytes());
        final MethodNode twice = helperClass.methods.stream().filter(method -> method.name.equals("twice"))
            .findFirst().orElseThrow(AssertionError::new);
        assertThat(twice.access & Opcodes.ACC_STATIC, is(Opcodes.ACC_STATIC));
        assertThat(twice.desc, is("(Ljava/lang/Integer;)Ljava/lang/Integer;"));
        // After the statement-executed calls: x.intValue() * factor.intValue(), boxed and returned.
        final List<AbstractInsnNode> instructions = instructions(twice);
        final List<Integer> opcodes = instructions.stream().map(AbstractInsnNode::getOpcode).collect(Collectors.toList());
        // The first ALOAD marks where the arithmetic starts, and everything after it must match
        // the expected sequence exactly.
        final int start = opcodes.indexOf(Opcodes.ALOAD);
        assertThat(opcodes.subList(start, opcodes.size()), contains(Opcodes.ALOAD, Opcodes.INVOKEVIRTUAL,
            Opcodes.GETSTATIC, Opcodes.INVOKEVIRTUAL, Opcodes.IMUL, Opcodes.INVOKESTATIC, Opcodes.ARETURN));
        // The instruction two after the ALOAD is the GETSTATIC, hence the cast; its name is
        // checked against Helper's declared fields rather than a fixed string, so any emitted
        // field name passes as long as Helper declares it.
        final FieldInsnNode factor = (FieldInsnNode) instructions.get(start + 2);
        assertThat(factor.owner, is("Helper"));
        assertThat(fieldNames(helperClass), hasItem(factor.name));

        final Map<String, CompilationOutput> shapes = run.unit("Shapes").getOutput().getInnerOutputs();
        final ClassNode shape = read(shapes.get("Shapes$Shape").getBytes());
        assertThat(shape.access & Opcodes.ACC_INTERFACE, is(Opcodes.ACC_INTERFACE));
        assertThat(shape.superName, is("java/lang/Object"));
        // The inner interface is emitted with the interface flag, and the inner class lists it by
        // its bytecode name.
        assertThat(read(shapes.get("Shapes$Square").getBytes()).interfaces, contains("Shapes$Shape"));

        // The closest overload wins over an earlier tie, the Integer stored into a Decimal list is
        // converted, and the map lookup calls get.
        final MethodNode m = read(run.unit("Ledger").getOutput().getBytes()).methods.stream()
            .filter(method -> method.name.equals("m")).findFirst().orElseThrow(AssertionError::new);
        // Each call is written as name plus descriptor, so overloads that share a name but differ
        // in argument types are told apart.
        final List<String> calls = instructions(m).stream().filter(MethodInsnNode.class::isInstance)
            .map(call -> ((MethodInsnNode) call).name + ((MethodInsnNode) call).desc).collect(Collectors.toList());
        // With f(1, 2) both arguments are Integer literals, yet the overload taking (Integer,
        // Long) is the one that must be called.
        assertThat(calls, hasItems("f(Ljava/lang/Integer;Ljava/lang/Long;)Ljava/lang/Integer;",
            "valueOfNullOk(Ljava/lang/Integer;)Ljava/math/BigDecimal;", "get(Ljava/lang/Object;)Ljava/lang/Object;"));
    }

    @Test
    public void testObjectMethodBridges() {
        // Apex equals returns Boolean and hashCode returns Integer, while Java's Object methods
        // need boolean and int, so the test looks for methods with the Java descriptors.
        final Run run = compile(source(
            "public class Key {",
            "    public Boolean equals(Object other) { return true; }",
            "    public Integer hashCode() { return 1; }",
            "}"));
        assertThat(run.errorTexts(), empty());
        final ClassNode key = read(run.unit("Key").getOutput().getBytes());
        final MethodNode equals = key.methods.stream()
            .filter(method -> method.name.equals("equals") && method.desc.equals("(Ljava/lang/Object;)Z"))
            .findFirst().orElseThrow(AssertionError::new);
        // The Java-typed equals loads this and the argument, makes one INVOKESPECIAL and then one
        // INVOKEVIRTUAL, and returns an int.
        assertThat(instructions(equals).stream().map(AbstractInsnNode::getOpcode).collect(Collectors.toList()),
            contains(Opcodes.ALOAD, Opcodes.ALOAD, Opcodes.INVOKESPECIAL, Opcodes.INVOKEVIRTUAL, Opcodes.IRETURN));
        assertThat(key.methods.stream().anyMatch(method -> method.name.equals("hashCode") && method.desc.equals("()I")),
            is(true));
    }

    private static ClassNode read(byte[] bytes) {
        // Null bytes fail as an assertion here instead of as an exception inside ClassReader.
        assertThat(bytes, notNullValue());
        final ClassNode node = new ClassNode();
        // CheckClassAdapter checks the class structure while it is copied into the node, so
        // malformed output fails at this call.
        new ClassReader(bytes).accept(new CheckClassAdapter(node), 0);
        return node;
    }

    private static List<String> fieldNames(ClassNode node) {
        return node.fields.stream().map(field -> field.name).collect(Collectors.toList());
    }

    private static List<String> methodNames(ClassNode node) {
        return node.methods.stream().map(method -> method.name).collect(Collectors.toList());
    }

    /**
     * The instructions of a method, without labels, line numbers and frames.
     */
    private static List<AbstractInsnNode> instructions(MethodNode method) {
        final List<AbstractInsnNode> instructions = new ArrayList<>();
        for (AbstractInsnNode instruction : method.instructions) {
            // ASM's labels, line numbers and frames report opcode -1, so only real instructions
            // are kept, which lets tests index them by position.
            if (instruction.getOpcode() >= 0) {
                instructions.add(instruction);
            }
        }
        return instructions;
    }

    @Test
    public void testReferences() {
        final Run run = compile(HELPER, source(
            "public class User {",
            "    public Integer use() {",
            "        return Helper.factor + Helper.twice(1);",
            "    }",
            "}"));
        assertThat(run.errorTexts(), empty());
        // The map is keyed by the type that makes the reference; only entries made from User are
        // kept.
        final ListMultimap<TypeInfo, ExternalDependency> references = run.unit("User").getReferences();
        final List<ExternalDependency> uses = references.entries().stream()
            .filter(entry -> entry.getKey().getApexName().equals("User"))
            .map(entry -> entry.getValue())
            .collect(Collectors.toList());
        assertThat(dependencyTypes(uses), hasItem("Helper"));
        assertThat(uses.stream()
            .filter(use -> use.getReferenceInfo().getVariable() != null)
            .map(use -> use.getReferenceInfo().getVariable().getName() + " " + use.getReferenceInfo().getReferenceType())
            .collect(Collectors.toList()), hasItem("factor LOAD"));
        // The unit's multimap must be among the compiler's reference maps.
        assertThat(run.compiler.getReferences(), hasItem(references));
    }

    private static List<String> dependencyTypes(List<ExternalDependency> dependencies) {
        return dependencies.stream().map(use -> use.getTypeInfo().getApexName()).collect(Collectors.toList());
    }

    @Test
    public void testOnDemandSource() {
        // Library is given only to the symbol provider, under a known name, and not as a compile
        // input; it must still be compiled when Caller refers to it.
        final SourceFile library = SourceFile.builder()
            .setBody("public class Library { public static Integer one() { return 1; } }")
            .setKnownName("Library")
            .build();
        final List<TypeInfo> found = new ArrayList<>();
        final List<CompilerStage> stages = new ArrayList<>();
        final TestSymbolProvider symbols = new TestSymbolProvider() {
            @Override
            public TypeInfo find(SymbolResolver resolver, TypeInfo outer, String name) {
                // The compiler's top current stage is recorded at lookup time; a non-null value
                // shows the lookup ran inside a compiler stage.
                final CompilerStage stage = ((ApexCompiler) resolver.getCompilerService())
                    .getCompilerContext().getCurrentStages().peek();
                final TypeInfo type = super.find(resolver, outer, name);
                if (type != null && name.equalsIgnoreCase("library")) {
                    found.add(type);
                    stages.add(stage);
                }
                return type;
            }
        }.addAdditionalFiles(library);
        final Run run = new Run(ParserWrapper.Type.NAMED, symbols, null,
            source("public class Caller { Integer value = Library.one(); }"));
        assertThat(run.errorTexts(), empty());
        // Library was returned exactly once, so its source is loaded once however often it is
        // named.
        assertThat(found, hasSize(1));
        assertThat(found.get(0).getApexName(), is("Library"));
        assertThat(stages.get(0), notNullValue());
        // The two units are Caller and Library, the on-demand source being compiled into a unit of
        // its own.
        assertThat(run.units, hasSize(2));
        assertThat(run.unit("Library").getOutput().getBytes(), notNullValue());
        assertThat(run.unit("Caller").getOutput().getBytes(), notNullValue());
    }

    @Test
    public void testDeclaredVersion() {
        final SourceFile old = SourceFile.builder()
            .setBody("@ApiVersion('180') public class Old { }")
            .setTrusted(true)
            .setFileBased(true)
            .build();
        final List<CodeUnit> reported = new ArrayList<>();
        final TestSymbolProvider symbols = new TestSymbolProvider() {
            @Override
            public void reportParsed(CodeUnit code) {
                reported.add(code);
            }
        };
        final CompilationInput input = new CompilationInput(ImmutableList.of(old), symbols,
            new TestAccessEvaluator(), new TestQueryValidators.Noop(), null);
        final ApexCompiler compiler = ApexCompiler.builder().setInput(input).build();
        // Compiling only up to the REPARSE stage is enough for the version to be read and for
        // reportParsed to be called.
        final CodeUnit unit = compiler.compile(CompilerStage.REPARSE).get(0);
        assertThat(reported, contains(unit));
        // The ApiVersion annotation sets the version on both the source file and the type's
        // details.
        assertThat(unit.getSourceFile().getVersion(), is(Version.V180));
        assertThat(unit.getType().getCodeUnitDetails().getVersion(), is(Version.V180));
        assertThat(unit.getErrors().get(), empty());

        // Same trusted, file-based settings but no annotation, so the version falls back to
        // CURRENT.
        final CodeUnit current = new Run(ParserWrapper.Type.NAMED, new TestSymbolProvider(), null,
            SourceFile.builder().setBody("public class Now { }").setTrusted(true).setFileBased(true).build())
            .units.get(0);
        assertThat(current.getSourceFile().getVersion(), is(Version.CURRENT));
    }

    @Test
    public void testAdditionalPass() {
        final List<CompilerStage> stages = new ArrayList<>();
        // A one-element array holds the compiler, because the visitor must exist before the
        // compiler is built, yet it reads the compiler once it runs.
        final ApexCompiler[] compiler = new ApexCompiler[1];
        final AstVisitor<AdditionalPassScope> visitor = new AstVisitor<AdditionalPassScope>() {
            @Override
            public boolean visit(UserClass node, AdditionalPassScope scope) {
                stages.add(compiler[0].getCompilerContext().getCurrentStages().peek());
                scope.getErrors().markInvalid(node, "no classes here");
                // Returning false stops the walk from entering the class's members.
                return false;
            }
        };
        final CompilationInput input = new CompilationInput(ImmutableList.of(HELPER), new TestSymbolProvider(),
            new TestAccessEvaluator(), new TestQueryValidators.Noop(), visitor);
        compiler[0] = ApexCompiler.builder().setInput(input).build();
        final CodeUnit unit = compiler[0].compile().get(0);
        // contains requires a single visit, so the extra pass runs once per class, during
        // ADDITIONAL_VALIDATE.
        assertThat(stages, contains(CompilerStage.ADDITIONAL_VALIDATE));
        assertThat(compiler[0].getErrors(), hasSize(1));
        assertError(compiler[0].getErrors().get(0), "no classes here", 1, 1);
        // The unit's own error list equals the compiler's, since there is only one unit.
        assertThat(unit.getErrors().get(), is(compiler[0].getErrors()));
    }

    @Test
    public void testPrintVisitor() {
        // The printer keeps one text per statement on its stack, so a unit prints back whole when
        // it holds one statement.
        final String body = "Helper.twice(2);\n";
        final Run run = new Run(ParserWrapper.Type.ANONYMOUS,
            new TestSymbolProvider().addAdditionalFiles(HELPER.copy().setKnownName("Helper").build()), null,
            source(body));
        assertThat(run.errorTexts(), empty());
        assertThat(StackScope.evaluate(run.units.get(0).getNode(), new PrintVisitor()), is(body));

        // A bare return after another statement prints alone, without taking that statement's text.
        final Run bare = new Run(ParserWrapper.Type.ANONYMOUS,
            new TestSymbolProvider().addAdditionalFiles(HELPER.copy().setKnownName("Helper").build()), null,
            source(body, "return;"));
        assertThat(StackScope.evaluate(bare.units.get(0).getNode(), new PrintVisitor()), is("return;\n"));
    }
}
