/*
 * Calls the static predicate directly with pairs of map type and source type: one set must be
 * rejected and the other accepted. TestConstants.BAR is always the referencing type. The
 * referencing type only feeds the check of whether the key can take an ID.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.TestSObjectTypeInfos;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class MapPutAllValidatorTest {

    @DataProvider
    Object[][] invalidPutAllData() {
        // Each row is a map type followed by a source type. Example: Map<Id, Account> from
        // List<SObject> is rejected, because the generic list is not concrete and Account is not
        // equivalent to SObject.
        return new Object[][]{
                // Init type is not a list
                {ReifiedTypeInfos.ID_TO_SOBJECT_MAP, TestSObjectTypeInfos.ACCOUNT},

                // Key type is not ID
                {GenericTypeInfoFactory.createMap(TypeInfos.INTEGER, TypeInfos.SOBJECT),
                        GenericTypeInfoFactory.createList(TypeInfos.SOBJECT)},
                {GenericTypeInfoFactory.createMap(TypeInfos.INTEGER, TestSObjectTypeInfos.ACCOUNT),
                        GenericTypeInfoFactory.createList(TestSObjectTypeInfos.ACCOUNT)},

                // Generic SObject list into a concrete SObject map
                {GenericTypeInfoFactory.createMap(TypeInfos.ID, TestSObjectTypeInfos.ACCOUNT),
                        GenericTypeInfoFactory.createList(TypeInfos.SOBJECT)},

                // Value type is not an SObject
                {GenericTypeInfoFactory.createMap(TypeInfos.ID, TypeInfos.STRING),
                        GenericTypeInfoFactory.createList(TypeInfos.STRING)},
        };
    }

    @Test(dataProvider = "invalidPutAllData")
    public void testInvalidPutAll(TypeInfo map, TypeInfo init) {
        MatcherAssert.assertThat(MapPutAllValidator.isInvalidMapInitializationFromList(TestConstants.BAR, map, init),
                Matchers.is(true));
    }

    @DataProvider
    Object[][] validPutAllData() {
        // The String-keyed rows pass, which shows canAssign lets a String key take an ID. The
        // String-to-SObject row passes through the generic SObject rule, and the Account rows pass
        // through the concrete-list rule.
        return new Object[][]{
                {ReifiedTypeInfos.ID_TO_SOBJECT_MAP, ReifiedTypeInfos.SOBJECT_LIST},
                {ReifiedTypeInfos.STRING_TO_SOBJECT_MAP, ReifiedTypeInfos.SOBJECT_LIST},
                { GenericTypeInfoFactory.createMap(TypeInfos.ID, TestSObjectTypeInfos.ACCOUNT),
                         GenericTypeInfoFactory.createList(TestSObjectTypeInfos.ACCOUNT)},
                {GenericTypeInfoFactory.createMap(TypeInfos.STRING, TestSObjectTypeInfos.ACCOUNT),
                        GenericTypeInfoFactory.createList(TestSObjectTypeInfos.ACCOUNT)},
        };
    }

    @Test(dataProvider = "validPutAllData")
    public void testPutAll(TypeInfo map, TypeInfo init) {
        MatcherAssert.assertThat(MapPutAllValidator.isInvalidMapInitializationFromList(TestConstants.BAR, map, init),
                Matchers.is(false));
    }
}
