/*
 * Stores strings in lower case, interned, so membership ignores case. Add, contains and remove
 * each lowercase their argument before using the HashSet underneath, and iteration yields the
 * lowercased forms. Builder fills one instance and returns an unmodifiable view of it.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.services.MyInterner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CaseInsensitiveSet extends HashSet<String> {
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean contains(Object o) {
        // Anything that is not a String, null included, gives false.
        return o instanceof String && super.contains(((String) o).toLowerCase());
    }

    @Override
    public boolean add(String string) {
        // A null string throws NullPointerException from toLowerCase.
        return super.add(MyInterner.intern(string.toLowerCase()));
    }

    @Override
    public boolean remove(Object o) {
        return o instanceof String
                ? super.remove(((String) o).toLowerCase())
                : false;
    }

    @Override
    public boolean addAll(Collection<? extends String> collection) {
        // Each element goes through add so it is lowercased. The result is true if at least one
        // element was new, so adding FOO and BAR after foo and bar gives false.
        boolean retValue = false;
        for (String string : collection) {
            retValue |= add(string);
        }
        return retValue;
    }

    public static class Builder {
        private final Set<String> set = new CaseInsensitiveSet();

        public Builder add(String value) {
            set.add(value);
            return this;
        }

        public Builder addAll(Collection<String> values) {
            set.addAll(values);
            return this;
        }

        public Set<String> build() {
            return Collections.unmodifiableSet(set);
        }
    }
}
