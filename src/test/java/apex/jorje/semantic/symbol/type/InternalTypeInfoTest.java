/*
 * Checks that primitive internal types use the JVM descriptor letters as their signatures, and
 * that the internal array exception type counts as an exception under the current version.
 */
package apex.jorje.semantic.symbol.type;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.Version;

import org.testng.annotations.Test;

public class InternalTypeInfoTest {
    @Test
    public void testTypeSignature() {
        assertThat(InternalTypeInfos.PRIMITIVE_BOOLEAN.getTypeSignature(),
                   is("Z"));
        assertThat(InternalTypeInfos.PRIMITIVE_INTEGER.getTypeSignature(),
                   is("I"));
        // Long maps to "J" in the JVM descriptor scheme because "L" opens object descriptors.
        assertThat(InternalTypeInfos.PRIMITIVE_LONG.getTypeSignature(),
                   is("J"));
        assertThat(InternalTypeInfos.PRIMITIVE_DOUBLE.getTypeSignature(),
                   is("D"));
    }

    @Test
    public void testArrayExceptionIsAnException() {
        assertThat(ExceptionTypeInfoUtil.isException(Version.CURRENT,
                                                     InternalTypeInfos.ARRAY_EXCEPTION), is(true));
    }
}
