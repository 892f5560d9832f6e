/*
 * TestNG data-driven checks for the SObject list and concrete-SObject predicates. Each
 * @DataProvider returns rows of a type and the expected boolean, and the test method named in its
 * dataProvider attribute runs once per row. It asserts the predicate's result with Hamcrest.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class SObjectTypeInfoUtilTest {
    @DataProvider
    Object[][] isSObjectListData() {
        // Non-lists and lists of non-SObjects give false, while a list of the generic SObject
        // gives true.
        return new Object[][] {
                {TypeInfos.INTEGER, false},
                {ReifiedTypeInfos.STRING_SET, false},
                {ReifiedTypeInfos.STRING_LIST, false},
                {ReifiedTypeInfos.SOBJECT_LIST, true},
        };
    }

    @Test(dataProvider = "isSObjectListData")
    public void testIsSObjectList(TypeInfo type, boolean expected) {
        MatcherAssert.assertThat(SObjectTypeInfoUtil.isSObjectList(type), Matchers.is(expected));
    }

    @DataProvider
    Object[][] isConcreteSObjectData() {
        // The generic SObject has basic type SOBJECT but is excluded; User, a specific SObject, is
        // included.
        return new Object[][] {
                {TypeInfos.INTEGER, false},
                {TypeInfos.SOBJECT, false},
                {InternalTypeInfos.SOBJECT_USER, true},
        };
    }

    @Test(dataProvider = "isConcreteSObjectData")
    public void testIsConcreteSObject(TypeInfo type, boolean expected) {
        MatcherAssert.assertThat(SObjectTypeInfoUtil.isConcreteSObject(type), Matchers.is(expected));
    }

    @DataProvider
    Object[][] isGenericSObjectListData() {
        // Only a list whose element is the generic SObject gives true; a list of User gives false.
        return new Object[][] {
                {TypeInfos.INTEGER, false},
                {ReifiedTypeInfos.STRING_SET, false},
                {ReifiedTypeInfos.STRING_LIST, false},
                {ReifiedTypeInfos.SOBJECT_LIST, true},
                {GenericTypeInfoFactory.createList(InternalTypeInfos.SOBJECT_USER), false},
        };
    }

    @Test(dataProvider = "isGenericSObjectListData")
    public void testIsGenericSObjectListData(TypeInfo type, boolean expected) {
        MatcherAssert.assertThat(SObjectTypeInfoUtil.isGenericSObjectList(type), Matchers.is(expected));
    }

    @DataProvider
    Object[][] isConcreteSObjectListData() {
        // The mirror of the generic case: a list of User gives true, while a list of the generic
        // SObject gives false.
        return new Object[][] {
                {TypeInfos.INTEGER, false},
                {ReifiedTypeInfos.STRING_SET, false},
                {ReifiedTypeInfos.STRING_LIST, false},
                {ReifiedTypeInfos.SOBJECT_LIST, false},
                {GenericTypeInfoFactory.createList(InternalTypeInfos.SOBJECT_USER), true},
        };
    }

    @Test(dataProvider = "isConcreteSObjectListData")
    public void testIsConcreteSObjectList(TypeInfo type, boolean expected) {
        MatcherAssert.assertThat(SObjectTypeInfoUtil.isConcreteSObjectList(type), Matchers.is(expected));
    }
}
