/*
 * Unit tests that call ReferencedTypeVisitor directly on hand-built TypeInfo values and compare
 * the returned list with an expected one, ignoring order. referencesData covers collections of
 * SObjects, generic user classes with and without nested generics, the page and label standard
 * types and a flow interview. noReferencesData lists types whose result must be empty.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.TestFlowInterviewTypeInfos;
import apex.jorje.semantic.tester.TestSObjectTypeInfos;
import apex.jorje.semantic.tester.TestStandardTypeInfos;
import apex.jorje.semantic.tester.matchers.IterableMatchers;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ReferencedTypeVisitorTest {
    /**
     * Generic class Foo with the single type argument T, built resolved; create(FOO_OF_T, ...)
     * reifies it, and the rows expect this unreified form back.
     */
    private final static GenericTypeInfo FOO_OF_T = GenericTypeInfo.builder()
            .setFileBase(TestConstants.EMPTY_SOURCE, CompilationUnitBuilder.emptyClass("Foo"))
            .setTypeArguments(ArgumentTypeInfos.T).buildResolved();
    private final static GenericTypeInfo BAR_OF_T = GenericTypeInfo.builder().setTypeArguments(ArgumentTypeInfos.T)
            .setFileBase(TestConstants.EMPTY_SOURCE, CompilationUnitBuilder.emptyClass("Bar")).buildResolved();
    /**
     * One visitor instance is reused by every row of both tests.
     */
    private final static ReferencedTypeVisitor REFERENCED_TYPE_VISITOR = new ReferencedTypeVisitor();

    @DataProvider
    Object[][] referencesData() {
        // Each row holds the type to visit and the types it should yield; the nested
        // Foo<Bar<String>> row expects both root generics and nothing for String.
        return new Object[][]{
                {GenericTypeInfoFactory.createList(TestSObjectTypeInfos.ACCOUNT),
                        ImmutableList.of(TestSObjectTypeInfos.ACCOUNT)},
                {GenericTypeInfoFactory.createListIterator(TestSObjectTypeInfos.ACCOUNT),
                        ImmutableList.of(TestSObjectTypeInfos.ACCOUNT)},
                {GenericTypeInfoFactory.createSet(TestSObjectTypeInfos.ACCOUNT),
                        ImmutableList.of(TestSObjectTypeInfos.ACCOUNT)},
                {GenericTypeInfoFactory.createMap(TestSObjectTypeInfos.ACCOUNT, TestSObjectTypeInfos.CONTACT),
                        ImmutableList.of(TestSObjectTypeInfos.ACCOUNT, TestSObjectTypeInfos.CONTACT)},
                {GenericTypeInfoFactory.create(FOO_OF_T, TypeInfos.STRING),
                        ImmutableList.of(FOO_OF_T)},
                {GenericTypeInfoFactory.create(FOO_OF_T, TestSObjectTypeInfos.ACCOUNT),
                        ImmutableList.of(FOO_OF_T, TestSObjectTypeInfos.ACCOUNT)},
                {GenericTypeInfoFactory.create(FOO_OF_T, GenericTypeInfoFactory.create(BAR_OF_T, TypeInfos.STRING)),
                        ImmutableList.of(FOO_OF_T, BAR_OF_T)},

                {TestStandardTypeInfos.SYSTEM_PAGE, ImmutableList.of(TestStandardTypeInfos.SYSTEM_PAGE)},
                {TestStandardTypeInfos.SYSTEM_LABEL, ImmutableList.of(TestStandardTypeInfos.SYSTEM_LABEL)},

                {TestFlowInterviewTypeInfos.THE_FLOW, ImmutableList.of(TestFlowInterviewTypeInfos.THE_FLOW)},
        };
    }

    @Test(dataProvider = "referencesData")
    public void testReferences(TypeInfo type, List<TypeInfo> expectedReferences) {
        List<TypeInfo> actualReferences = type.accept(REFERENCED_TYPE_VISITOR);
        // Order is ignored, so a map row passes whether Account or Contact comes first.
        MatcherAssert.assertThat(actualReferences, IterableMatchers.containsInAnyOrder(expectedReferences));
    }

    @DataProvider
    Object[][] noReferencesData() {
        // Each row must yield nothing: the String collections because String adds nothing, and the
        // internal iterator and page-component types even though SYSTEM_PAGE itself is reported.
        return new Object[][]{
                {InternalTypeInfos.SYSTEM_ITERATOR},
                {ReifiedTypeInfos.STRING_LIST},
                {ReifiedTypeInfos.STRING_SET},
                {ReifiedTypeInfos.STRING_TO_STRING_MAP},
                {TypeInfos.STRING},
                {InternalTypeInfos.APEX_PAGES_COMPONENT},
        };
    }

    @Test(dataProvider = "noReferencesData")
    public void testNoReferences(TypeInfo type) {
        List<TypeInfo> actualReferences = type.accept(REFERENCED_TYPE_VISITOR);
        // The list must be empty, not merely free of the input type.
        MatcherAssert.assertThat(actualReferences, Matchers.is(Matchers.empty()));
    }
}
