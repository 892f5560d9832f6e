/*
 * Pairs one list of resolve rules with the dotted-part count it applies to. The rules are copied
 * once into an immutable list, so later changes to the array passed in do not reach the group.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The rules tried, in order, for a type name of a fixed number of dotted parts.
 */
public class TypeNameResolutionGroup {
    private final int numParts;
    private final List<TypeNameResolveRule> rules;

    /**
     * Package-private, so groups are only built inside this package. ImmutableList.copyOf throws
     * on a null array or a null rule.
     */
    TypeNameResolutionGroup(int numParts, TypeNameResolveRule... rules) {
        this.numParts = numParts;
        this.rules = ImmutableList.copyOf(rules);
    }

    public int getNumParts() {
        return numParts;
    }

    public List<TypeNameResolveRule> getRules() {
        return rules;
    }

    @Override
    public String toString() {
        // Reports only how many rules there are, not the rules themselves.
        return MoreObjects.toStringHelper(this)
                .add("numParts", numParts)
                .add("rules", rules.size())
                .toString();
    }
}
