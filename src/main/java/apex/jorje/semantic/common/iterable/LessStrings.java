package apex.jorje.semantic.common.iterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * Utility class for handling strings.
 *
 */
public final class LessStrings {
  private LessStrings() {
  }

  /**
   * Calls toString on each element in the list.
   *
   * @param list the items to turn into strings
   * @return a new list of strings
   */
  public static <T> List<String> toString(final List<T> list) {
    final List<String> builder = new ArrayList<>();

    for (int i = 0; i < list.size(); i++) {
      builder.add(list.get(i).toString());
    }

    // The copy is returned read-only, so callers cannot add to or change the resulting list; a
    // null element throws a NullPointerException at toString.
    return Collections.unmodifiableList(builder);
  }

  public static <T> String toString(List<T> list, StringJoiner joiner) {
    return toString(list, T::toString, joiner);
  }

  public static <T> String toString(List<? extends T> list, Function<? super T, String> function, StringJoiner joiner) {
    // The joiner is mutated in place, so passing one that already holds entries appends to them
    // rather than starting fresh.
    for (int i = 0; i < list.size(); i++) {
      joiner.add(function.apply(list.get(i)));
    }

    return joiner.toString();
  }
}
