/*
 * Deduplicates strings through one shared weak Guava interner, and passes null through unchanged.
 */
package apex.jorje.services;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

public class MyInterner {
  private static final Interner<String> STRINGS = Interners.newWeakInterner();

  public static String intern(String s) {
    return s != null ? STRINGS.intern(s) : null;
  }
}
