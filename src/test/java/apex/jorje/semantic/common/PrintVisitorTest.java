/*
 * Passes short Apex snippets through the compiler and PrintVisitor and requires the printed text
 * to equal the input plus one trailing newline. The cases cover returns with and without a value,
 * assignment, break and continue, prefix and postfix operators, a cast, method and constructor
 * calls with zero, one and two arguments, and this and super calls and field access.
 */
package apex.jorje.semantic.common;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.TestAccessEvaluator;
import apex.jorje.semantic.tester.TestQueryValidators;
import apex.jorje.semantic.tester.TestSymbolProvider;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class PrintVisitorTest {

    @DataProvider
    Object[][] validData() {
        return new Object[][]{
                new Object[]{"return 1;"},
                new Object[]{"return;"},
                new Object[]{"i.j.k = 1;"},
                new Object[]{"break;"},
                new Object[]{"1++;"},
                new Object[]{"1--;"},
                new Object[]{"-1;"},
                new Object[]{"+1;"},
                new Object[]{"!1;"},
                new Object[]{"~1;"},
                new Object[]{"++1;"},
                new Object[]{"--1;"},
                new Object[]{"(String)1;"},
                new Object[]{"continue;"},
                new Object[]{"a.method();"},
                new Object[]{"method(foo);"},
                new Object[]{"method(a.foo, bar);"},
                new Object[]{"method().i;"},
                new Object[]{"new foo();"},
                new Object[]{"new foo(a, b);"},
                new Object[]{"new foo().i;"},
                new Object[]{"this(10);"},
                new Object[]{"super(10);"},
                new Object[]{"super.i;"},
                new Object[]{"super.method();"},
        };
    }

    @Test(dataProvider = "validData")
    public void testPrinter(String sourceCode) {
        SourceFile source = SourceFile.builder().setBody(sourceCode).build();
        // Compilation uses the tester package's symbol provider, access evaluator and no-op query
        // validators; the last argument is null.
        CompilationInput input = new CompilationInput(ImmutableList.of(source), new TestSymbolProvider(), new TestAccessEvaluator(), new TestQueryValidators.Noop(), null);
        // The anonymous parser type lets each snippet be a bare statement.
        ApexCompiler compiler = ApexCompiler.builder()
                .setInput(input)
                .setParserType(ParserWrapper.Type.ANONYMOUS)
                .build();
        List<CodeUnit> codeUnits = compiler.compile();
        CodeUnit codeUnit = codeUnits.stream().findFirst().orElse(null);
        // Only the first code unit is printed. The expected value adds the newline that each
        // statement printer appends.
        assertThat(StackScope.evaluate(codeUnit.getNode(), new PrintVisitor()), is(sourceCode + "\n"));
    }
}
