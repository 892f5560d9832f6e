/*
 * Checks that the reflective scans behind ANNOTATION_TYPES and MODIFIER_TYPES each found at least
 * one constant, so neither table is empty.
 */
package apex.jorje.semantic.symbol.type;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class TypeInfoTablesTest {
  @Test
  public void testAnnotationTypes() {
    MatcherAssert.assertThat(TypeInfoTables.ANNOTATION_TYPES, Matchers.not(Matchers.anEmptyMap()));
  }

  @Test
  public void testModifierTypes() {
    MatcherAssert.assertThat(TypeInfoTables.MODIFIER_TYPES, Matchers.not(Matchers.anEmptyMap()));
  }
}
