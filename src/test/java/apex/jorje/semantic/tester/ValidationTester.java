/*
 * Drives compile-and-check tests. A test sets the parser type, namespace, version and trust, then
 * calls an assert method. That method wraps each source string in a SourceFile with those
 * settings, builds an ApexCompiler over the tester's shared symbol provider and access evaluator
 * with the no-op query validator, compiles, and compares the list of error texts with the expected
 * list for equality. Settings are read at assert time, so they must be set before the call they
 * should affect. The provider and the evaluator live as long as the tester, so labels and access
 * settings added earlier stay in effect for later asserts.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;

/**
 * Compiles Apex sources against the test host (TestSymbolProvider, TestAccessEvaluator) and checks
 * the errors: none for a success, exactly the expected texts, in order, for a failure. Sources are
 * parsed anonymously unless a parser type is set, untrusted, in the empty namespace and at the
 * current version; the host allows type parameters.
 */
public class ValidationTester {
    private final TestSymbolProvider symbolProvider = new TestSymbolProvider();
    private final TestAccessEvaluator accessEvaluator = new TestAccessEvaluator();
    private ParserWrapper.Type parserType = ParserWrapper.Type.ANONYMOUS;
    private Namespace namespace = Namespaces.EMPTY;
    private Version version = Version.CURRENT;
    /**
     * False by default, so sources are untrusted unless setTrusted(true) is called.
     */
    private boolean trusted;

    public ValidationTester() {
        // Type parameters are allowed for every compile from this tester, unless a test changes
        // that through getAccessEvaluator.
        accessEvaluator.setHasApexGenericType(true);
    }

    public void setParserType(ParserWrapper.Type parserType) {
        this.parserType = parserType;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public TestAccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    /**
     * Makes the host know a label, reached as Label.name, or Label.namespace.name when the
     * namespace is not empty.
     */
    public void addTestLabelField(String namespace, String name) {
        symbolProvider.addLabelField(namespace, name);
    }

    /**
     * Uses the tester's current namespace; version and trust are read at the same moment, so later
     * setter calls do not change files already created.
     */
    public List<SourceFile> createSources(List<String> sources) {
        return createSources(namespace, sources);
    }

    /**
     * The parser type is a parameter rather than the field, so callers may pick any parser; every
     * compiler still shares this tester's provider and evaluator.
     */
    public ApexCompiler buildCompiler(ParserWrapper.Type parserType, List<SourceFile> sources) {
        final CompilationInput input = new CompilationInput(
                sources, symbolProvider, accessEvaluator, new TestQueryValidators.Noop(), null);
        return ApexCompiler.builder()
                .setInput(input)
                .setParserType(parserType)
                .build();
    }

    /**
     * All the sources compile together in one compiler, and the compile must yield no error at
     * all.
     */
    public void assertSuccess(String... sources) {
        assertErrors(createSources(Arrays.asList(sources)), ImmutableList.of());
    }

    public void assertFailure(String source, String... expectedErrors) {
        assertFailure(ImmutableList.of(source), expectedErrors);
    }

    public void assertFailure(String[] sources, String... expectedErrors) {
        assertFailure(Arrays.asList(sources), expectedErrors);
    }

    public void assertFailure(List<String> sources, String... expectedErrors) {
        assertFailure(sources, Arrays.asList(expectedErrors));
    }

    public void assertFailure(List<String> sources, List<String> expectedErrors) {
        assertErrors(createSources(sources), expectedErrors);
    }

    /**
     * The sources are taken as they are, with their own namespace, version and trust.
     */
    public void assertFailures(List<SourceFile> sources, String... expectedErrors) {
        // Of the tester's settings, only the parser type applies here.
        assertErrors(sources, Arrays.asList(expectedErrors));
    }

    /**
     * Compiles together the sources of each namespace, keyed by the namespace's name.
     */
    public void assertFailures(ListMultimap<String, String> sourcesByNamespace, String... expectedErrors) {
        final ImmutableList.Builder<SourceFile> sources = ImmutableList.builder();
        for (Map.Entry<String, Collection<String>> entry : sourcesByNamespace.asMap().entrySet()) {
            // Each namespace's sources become files in that namespace; all files then compile in
            // one compiler, so the expected errors are those of every namespace together, in the
            // order the compiler reports them.
            sources.addAll(createSources(Namespaces.parse(entry.getKey()), ImmutableList.copyOf(entry.getValue())));
        }
        assertErrors(sources.build(), Arrays.asList(expectedErrors));
    }

    private List<SourceFile> createSources(Namespace sourceNamespace, List<String> sources) {
        return sources.stream()
                .map(body -> SourceFile.builder()
                        .setBody(body)
                        .setNamespace(sourceNamespace)
                        .setVersion(version)
                        .setTrusted(trusted)
                        .build())
                .collect(Collectors.toList());
    }

    private void assertErrors(List<SourceFile> sources, List<String> expectedErrors) {
        final ApexCompiler compiler = buildCompiler(parserType, sources);
        compiler.compile();
        final List<String> errors = compiler.getErrors().stream()
                .map(CompilationException::getError)
                .collect(Collectors.toList());
        // Errors are compared as texts by list equality, so count and order must match exactly: an
        // expected ["A"] fails against ["A", "A"].
        MatcherAssert.assertThat("errors of " + sources, errors, Matchers.equalTo(ImmutableList.copyOf(expectedErrors)));
    }
}
