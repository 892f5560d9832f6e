/*
 * TestNG tests that compile small Apex sources and check the reference map the compiler records.
 * Each data provider supplies source text, the expected referring type name and an expected
 * dependency: a type, an SObject field, a user-type field, or a type paired with a DML operation.
 * Each test compiles through buildCompilerForSources and takes the only element of getReferences()
 * as a map. It then asserts that the map has exactly one key, the referring type, whose
 * dependencies include the expected one.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.semantic.tester.matchers.IsExternalDependency;
import apex.jorje.semantic.tester.matchers.IsTypeWithApexName;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.hamcrest.collection.IsMapWithSize;
import org.hamcrest.core.IsCollectionContaining;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ReferenceVisitorTest {
    /**
     * Replaced before each test method by setUp, so every data row starts from a new tester.
     */
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        this.tester = new ValidationTester();
    }

    @DataProvider
    Object[][] referringUserTypeData() {
        // Each row holds the referred class source, the referring class source, the expected
        // referring type name and the expected referred type name. The rows reach Foo through a
        // field, a local, a parameter, a return type, a catch clause, a static call, a
        // constructor, a for-loop initializer and a for-each variable.
        return new Object[][]{
                {"public class Foo{ }", "public class Bar{ Foo f; }", "Bar", "Foo"},
                {"public class Foo{ }", "public class Bar{ void method(){ Foo f;} }", "Bar", "Foo"},
                {"public class Foo{ }", "public class Bar{ void doSomethingToFoo(Foo f){} }", "Bar", "Foo"},
                {"public class Foo{ }", "public class Bar{ public Foo getNewFoo(){ return new Foo();} }", "Bar",
                        "Foo"},
                {"public class FooException extends Exception{ }",
                        "public class Bar{ public void doWrong(){ try{}catch(FooException f){} } }", "Bar",
                        "FooException"},
                {"public class Foo { public static void doNothing(){} }",
                        "public class Bar{ public void callDoNothing(){ Foo.doNothing(); } }", "Bar", "Foo"},
                {"public class Foo{ }", "public class Bar{ void callMethod(){ new Foo();} }", "Bar", "Foo"},
                {"public class Foo{ public Integer num; public Foo(){ num = 0; } }",
                        "public class Bar{ void forMethod(){ Integer i =10; "
                                + "for(Foo f=new Foo(); i > f.num; i--){} } }",
                        "Bar",
                        "Foo"},
                {"public class Foo{ public Foo(){ } }",
                        "public class Bar{ List<Object> fooList; public Bar(){ for(Foo f : new List<Foo>()){} } }",
                        "Bar",
                        "Foo"},
        };
    }

    @Test(dataProvider = "referringUserTypeData")
    public void testUserTypeReferences(String referredCode, String referringCode, String referringTypeName,
            String referredTypeName) {
        // Both classes are compiled together so that Bar can resolve Foo.
        ApexCompiler compiler = buildCompilerForSources(referredCode, referringCode);
        // getOnlyElement fails the test unless getReferences yields exactly one element; asMap
        // groups the dependencies of each referring type under one key.
        Map<TypeInfo, Collection<ExternalDependency>> map = Iterables
                .getOnlyElement(compiler.getReferences())
                .asMap();

        // A size of one means only the referring type is a key; the referred class, which refers
        // to nothing, adds no entry.
        MatcherAssert.assertThat(map, IsMapWithSize.aMapWithSize(1));
        // hasItem rather than equality, so other dependencies of Bar, such as Integer or
        // Exception, may also be present without failing the test.
        MatcherAssert.assertThat(map, Matchers.hasEntry(IsTypeWithApexName.hasApexName(referringTypeName),
                IsCollectionContaining.hasItem(IsExternalDependency.dependencyWithType(referredTypeName))));
    }

    @DataProvider
    Object[][] referringSObjectTypeData() {
        // Rows cover SObject references from class members, from a List type argument and from
        // triggers, where the triggering Account counts on its own and a Contact local is checked
        // separately.
        return new Object[][]{
                {"public class Foo { Account a; }", "Foo", "Account"},
                {"public class Foo { List<Account> aList; }", "Foo", "Account"},
                {"public class Foo { void method(){ Account a;} }", "Foo", "Account"},
                {"public class Foo { Account getAccount(){ return null;} }", "Foo", "Account"},
                {"public class Foo { void processAccount(Account a){ } }", "Foo", "Account"},
                {"trigger Bar on Account(before insert){  }", "Bar", "Account"},
                {"trigger Bar on Account(before insert){ Contact c; }", "Bar", "Contact"},
        };
    }

    @Test(dataProvider = "referringSObjectTypeData")
    public void testObjectReferences(String source, String referringTypeName, String referredTypeName) {
        // A single source is enough here because SObject types need no user class to resolve.
        ApexCompiler compiler = buildCompilerForSources(source);
        Map<TypeInfo, Collection<ExternalDependency>> map = Iterables
                .getOnlyElement(compiler.getReferences())
                .asMap();
        MatcherAssert.assertThat(map, IsMapWithSize.aMapWithSize(1));
        MatcherAssert.assertThat(map, Matchers.hasEntry(IsTypeWithApexName.hasApexName(referringTypeName),
                IsCollectionContaining.hasItem(IsExternalDependency.dependencyWithType(referredTypeName))));
    }

    @DataProvider
    Object[][] referringFieldInfoData() {
        // Rows check that reading, assigning, initialising from, or naming a field in a
        // constructor call records a field dependency; the expected name is written Name while the
        // sources write name.
        return new Object[][]{
                {"public class Foo { Account a; void method(){ String str = a.name;} }", "Foo", "Name"},
                {"public class Foo { Account a; void method(){ String str = 'a'; a.name = str;} }", "Foo", "Name"},
                {"public class Foo { Account a; String str = a.name; }", "Foo", "Name"},
                {"trigger Bar on Account(before insert){ Account a; System.debug(a.name); }", "Bar", "Name"},
                {"trigger Bar on Account(before insert){ Account a = new Account(name='foo'); }", "Bar", "Name"},
        };
    }

    @Test(dataProvider = "referringFieldInfoData")
    public void testFieldInfoReferences(String source, String referringTypeName, String referredVariableName) {
        ApexCompiler compiler = buildCompilerForSources(source);
        Map<TypeInfo, Collection<ExternalDependency>> map = Iterables
                .getOnlyElement(compiler.getReferences())
                .asMap();
        MatcherAssert.assertThat(map, IsMapWithSize.aMapWithSize(1));
        // The matcher is given only a field name, not the SObject that owns the field.
        MatcherAssert.assertThat(map,
                Matchers.hasEntry(IsTypeWithApexName.hasApexName(referringTypeName),
                        IsCollectionContaining.hasItem(
                                IsExternalDependency.dependencyWithFieldName(referredVariableName))));
    }

    @DataProvider
    Object[][] referringUserTypeFieldInfoData() {
        // One row reads a static field and one reads an instance field through a variable; both
        // expect the owning class Foo together with fooString.
        return new Object[][]{
                {"public class Foo { public static String fooString; }",
                        "public class Bar { public static String barString = Foo.fooString;   }", "Bar", "Foo",
                        "fooString"},
                {"public class Foo { public String fooString; }",
                        "public class Bar { Foo f; public String barString = f.fooString;   }", "Bar", "Foo",
                        "fooString"},
        };
    }

    @Test(dataProvider = "referringUserTypeFieldInfoData")
    public void testUserTypeFieldInfoReferences(String source, String referredSource, String referringTypeName,
            String referredTypeName,
            String referredVariableName) {
        // Here source is the class holding the field and referredSource the class reading it,
        // following the column order of the data.
        ApexCompiler compiler = buildCompilerForSources(source, referredSource);
        Map<TypeInfo, Collection<ExternalDependency>> map = Iterables
                .getOnlyElement(compiler.getReferences())
                .asMap();
        MatcherAssert.assertThat(map, IsMapWithSize.aMapWithSize(1));
        MatcherAssert.assertThat(map, Matchers.hasEntry(IsTypeWithApexName.hasApexName(referringTypeName),
                IsCollectionContaining.hasItem(
                        IsExternalDependency.userTypeDependencyWithFieldName(referredTypeName, referredVariableName))));
    }

    @DataProvider
    Object[][] referringDmlData() {
        // Rows pair each DML statement and Database call with the operation it should record;
        // Database.insert and Database.upsert inside an instance initializer map to INSERT and
        // UPSERT.
        return new Object[][]{
                {"public class Foo { Account a; void method(){ insert a; } }", "Foo", "Account", DmlOperation.INSERT},
                {"public class Foo { Account a; void method(){ update a; } }", "Foo", "Account", DmlOperation.UPDATE},
                {"public class Foo { Account a; void method(){ delete a; } }", "Foo", "Account", DmlOperation.DELETE},
                {"public class Foo { Account a; void method(){ undelete a; } }", "Foo", "Account",
                        DmlOperation.UNDELETE},
                {"public class Foo { Account a; { Database.insert(a, false); } }", "Foo", "Account",
                        DmlOperation.INSERT},
                {"public class Foo { Account a; { Database.upsert(a, false); } }", "Foo", "Account",
                        DmlOperation.UPSERT},
        };
    }

    @Test(dataProvider = "referringDmlData")
    public void testDmlOperationReferences(String source, String referringTypeName, String referredTypeName,
            DmlOperation dmlOperation) {
        ApexCompiler compiler = buildCompilerForSources(source);
        Map<TypeInfo, Collection<ExternalDependency>> map = Iterables
                .getOnlyElement(compiler.getReferences())
                .asMap();
        MatcherAssert.assertThat(map, IsMapWithSize.aMapWithSize(1));
        // dependencyWith checks the type and the operation together, so Account recorded with the
        // wrong operation would not match.
        MatcherAssert.assertThat(map, Matchers.hasEntry(IsTypeWithApexName.hasApexName(referringTypeName),
                IsCollectionContaining.hasItem(IsExternalDependency.dependencyWith(referredTypeName, dmlOperation))));
    }

    @Test
    public void noSelfReference() {
        // An enum that refers to no other type must yield no references at all, not even an entry
        // for itself, so the iterable is expected to be empty rather than to hold an empty map.
        ApexCompiler compiler = buildCompilerForSources("public enum Foo { a, b }");
        MatcherAssert.assertThat(compiler.getReferences(), Matchers.emptyIterable());
    }

    /**
     * Shared by every test: creates the sources, builds a compiler with the named parser and
     * compiles, so a source that does not compile stops the test before its references are read.
     */
    private ApexCompiler buildCompilerForSources(String... sources) {
        List<SourceFile> sourceFiles = tester.createSources(Arrays.asList(sources));
        ApexCompiler compiler = tester.buildCompiler(ParserWrapper.Type.NAMED, sourceFiles);
        compiler.compileThrowErrors();
        return compiler;
    }
}
