/*
 * Compiles a user class that refers to a built-in class supplied through the test symbol provider
 * rather than as a direct input. Each test builds both SourceFile objects and hands them to
 * runScenario, which wraps them in a CompilationInput with test helpers, compiles, and checks the
 * output count.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.tester.TestAccessEvaluator;
import apex.jorje.semantic.tester.TestQueryValidators;
import apex.jorje.semantic.tester.TestSymbolProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.collection.IsCollectionWithSize;
import org.testng.annotations.Test;

public class TwoStageSourceTest {

    @Test
    public void testFieldRef() {
        SourceFile firstClass = SourceFile.builder().setBody("public class FieldDef { private FieldDefData fdd; }").build();
        // Its known name matches the field type declared in the first class.
        SourceFile systemClass = SourceFile.builder().setBody("public class FieldDefData {}").setKnownName("FieldDefData").build();
        runScenario(Collections.singletonList(firstClass), systemClass);
    }

    @Test
    public void testParentRef() {
        // Here the reference is an implemented generic interface rather than a field type, and
        // both sources are marked trusted.
        SourceFile firstClass = SourceFile.builder().setBody("public class B implements A<String> {}").setTrusted(true).build();
        SourceFile systemClass = SourceFile.builder().setBody("public interface A<T> {}").setKnownName("A").setTrusted(true).build();
        runScenario(Collections.singletonList(firstClass), systemClass);
    }

    private void runScenario(Collection<SourceFile> sources, SourceFile... builtInSources) {
        CompilationInput input = new CompilationInput(
            sources,
            new TestSymbolProvider().addAdditionalFiles(builtInSources),
            new TestAccessEvaluator(),
            new TestQueryValidators.Noop(),
            null
        );
        ApexCompiler compiler = ApexCompiler.builder().setInput(input).build();
        List<CompilationOutput> output = compiler.compileThrowErrors();
        // Expects one output per user source and per built-in source, here 1 + 1 = 2.
        MatcherAssert.assertThat(output, IsCollectionWithSize.hasSize(sources.size() + builtInSources.length));
    }
}
