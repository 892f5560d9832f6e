/*
 * Runs the graph database service on in-memory storage. One test saves a compiled class and reads
 * it and its related types back through the type repository. The other test checks that data stays
 * after the graph is shut down and reopened under the same handle, and is gone after drop. Each
 * method gets a new service, and the shared handle is dropped after every method.
 */
package apex.jorje.ide.db.impl;

import apex.jorje.ide.db.api.GraphHandleProvider;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.api.repository.TypeInfoRepository;
import apex.jorje.ide.db.impl.serialization.TypeInfoMapper;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.tester.TestAccessEvaluator;
import apex.jorje.semantic.tester.TestQueryValidators;
import apex.jorje.semantic.tester.TestSymbolProvider;

import com.google.common.collect.ImmutableList;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;

public class StandardGraphDatabaseServiceTest {
    /**
     * The same handle is used by both tests and by tearDown.
     */
    private final GraphHandleProvider handle = new StandardGraphHandleProvider("types", "org1", "40");
    private StandardGraphDatabaseService service;

    @BeforeMethod
    public void setUp() {
        service = new StandardGraphDatabaseService(Configuration.builder().setGraphStorage("memory:").build());
    }

    @AfterMethod
    public void tearDown() {
        service.drop(handle);
    }

    @Test
    public void testSavedTypesReadBackWithTheirRelations() {
        // compile returns types in source order, so index 2 is Circle. Base is declared virtual so
        // that Circle may extend it.
        TypeInfo circle = compile(
                "public interface Shape {}",
                "public virtual class Base {}",
                "public class Circle extends Base implements Shape {}").get(2);
        GraphOperations graph = service.getOrCreate(handle);
        TypeInfoRepository repository = new TypeInfoRepository(graph);

        // Saving only Circle is enough for the related types to be stored, as the checks below
        // show. The commit comes before any read.
        repository.save(circle);
        graph.commit();

        // The vertex id is found through the Apex name key and then used for the exists and load
        // checks.
        Object id = graph.getVertices(TypeInfoMapper.APEX_NAME_KEY, "Circle")
                .iterator().next().getId();
        assertThat(repository.exists(id), is(true));
        assertThat(repository.load(id).get().getApexName(), is("Circle"));
        assertThat(names(repository.loadAll()), containsInAnyOrder(
                "Circle", "Base", "Shape", "System.ApexBaseClass", "Object"));
        // The count of five matches the five names above: Circle, its superclass and interface,
        // and the two further types reached from them.
        assertThat(repository.count(), is(5L));
        assertThat(names(repository.findByApexName("Circle")), contains("Circle"));
        assertThat(names(repository.loadSubclasses("Base")), contains("Circle"));
        assertThat(names(repository.loadImplementors("Shape")), contains("Circle"));
        assertThat(names(repository.loadSuperclass("Circle")), contains("Base"));
        assertThat(names(repository.loadSuperInterfaces("Circle")), contains("Shape"));
    }

    @Test
    public void testExistingDatabaseKeepsItsDataAndDropRemovesIt() {
        assertThat(service.exists(handle), is(false));
        GraphOperations first = service.getOrCreate(handle);
        new TypeInfoRepository(first).save(compile("public class Kept {}").get(0));
        first.commit();
        // The first graph is shut down before the database is opened again, so the second open
        // sees only what was committed.
        first.shutdown();

        assertThat(service.exists(handle), is(true));
        // The second open uses the NoTx variant and only reads.
        GraphOperations second = service.getOrCreateNoTx(handle);
        assertThat(names(new TypeInfoRepository(second).findByApexName("Kept")), contains("Kept"));
        second.shutdown();

        service.drop(handle);
        assertThat(service.exists(handle), is(false));
    }

    /**
     * Each body becomes one source file. It is compiled with the test symbol provider, the test
     * access evaluator and no-op query validators, and each output is mapped to its type, in input
     * order.
     */
    private static List<TypeInfo> compile(String... bodies) {
        List<SourceFile> sources = ImmutableList.copyOf(bodies).stream()
                .map(body -> SourceFile.builder().setBody(body).build())
                .collect(Collectors.toList());
        CompilationInput input = new CompilationInput(sources, new TestSymbolProvider(), new TestAccessEvaluator(),
                new TestQueryValidators.Noop(), null);
        return ApexCompiler.builder().setInput(input).build().compileThrowErrors().stream()
                .map(CompilationOutput::getType)
                .collect(Collectors.toList());
    }

    /**
     * Reduces types to their Apex names, keeping iteration order, so the contains matchers can
     * check order where they need to.
     */
    private static List<String> names(Iterable<TypeInfo> types) {
        return StreamSupport.stream(types.spliterator(), false).map(TypeInfo::getApexName).collect(Collectors.toList());
    }
}
