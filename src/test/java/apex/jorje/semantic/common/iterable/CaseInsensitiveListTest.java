/*
 * Checks that a CaseInsensitiveList, used through List, finds an element added in lower case when
 * queried in upper case.
 */
package apex.jorje.semantic.common.iterable;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import java.util.List;

import org.testng.annotations.Test;

public class CaseInsensitiveListTest {

    @Test
    public void testCaseInsensitiveContains() {
        List<String> list = new CaseInsensitiveList();
        list.add("foo");
        assertThat(list.contains("FOO"), is(true));
    }

}
