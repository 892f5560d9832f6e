/*
 * Keeps type-name resolution groups indexed by how many parts a name has, so a name of n parts
 * uses the group at index n-1. The constructor enforces that the argument at position i declares
 * i+1 parts. Groups must therefore be passed in ascending order with no gaps.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class TypeNameResolutionOrder {
  private final List<TypeNameResolutionGroup> groups;

  TypeNameResolutionOrder(TypeNameResolutionGroup... groups) {
    this.groups = ImmutableList.copyOf(groups);
    // Passing groups for 1, 2 and 4 parts fails checkState on the third, since 3 is expected
    // there; a null group fails checkNotNull.
    for (int i = 0; i < groups.length; i++) {
      Preconditions.checkNotNull(groups[i]);
      final int expected = i + 1;
      Preconditions.checkState(
          expected == groups[i].getNumParts(),
          "Incorrect number of parts: "
              + groups[i]
              + " has "
              + groups[i].getNumParts()
              + " but was provided for "
              + expected);
    }
  }

  public TypeNameResolutionGroup getRule(int numParts) {
    assert numParts > 0 : "num of parts is less than 1: " + numParts;
    assert hasRule(numParts) : "no group for the number of parts: " + numParts;
    // Asserts only run when assertions are enabled; without them, asking DEFAULT for five parts
    // ends in the list's IndexOutOfBoundsException instead.
    return groups.get(numParts - 1);
  }

  public boolean hasRule(int numParts) {
    assert numParts > 0 : "num of parts is less than 1: " + numParts;
    return numParts <= groups.size();
  }

  public int size() {
    return groups.size();
  }
}
