/*
 * Tests slot numbering in LocalVariables: add hands out increasing indices, and get reuses an
 * index once clear has released it.
 */
package apex.jorje.semantic.ast.context;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class LocalVariablesTest {

    private LocalVariables localVariables;

    @BeforeMethod
    public void setUp() {
        localVariables = new LocalVariables();
    }

    @Test
    public void testAdd() {
        assertThat(localVariables.add(), is(0));
        assertThat(localVariables.add(), is(1));
    }

    @Test
    public void testNew() {
        assertThat(localVariables.get(), is(0));
        assertThat(localVariables.get(), is(1));

        // Releasing slot 0 makes the next get return 0 again instead of 2.
        localVariables.clear(0);

        assertThat(localVariables.get(), is(0));
    }
}
