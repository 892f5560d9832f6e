/*
 * Keeps every key lowercased and interned in a linked hash map, so iteration follows first
 * insertion order and each lookup, test or removal lowercases a String argument before delegating;
 * non-String keys never match.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.services.MyInterner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link CaseInsensitiveMap} that iterates in insertion order.
 */
public class LinkedCaseInsensitiveMap<V> extends LinkedHashMap<String, V> {
    @Override
    public V get(Object key) {
        return key instanceof String ? super.get(((String) key).toLowerCase()) : null;
    }

    @Override
    public boolean containsKey(Object key) {
        return key instanceof String && super.containsKey(((String) key).toLowerCase());
    }

    @Override
    public V put(String key, V value) {
        // Putting "Foo" after "foo" replaces the value but keeps the entry's first position, since
        // both keys lowercase to "foo".
        return super.put(MyInterner.intern(key.toLowerCase()), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V remove(Object key) {
        return key instanceof String ? super.remove(((String) key).toLowerCase()) : null;
    }
}
