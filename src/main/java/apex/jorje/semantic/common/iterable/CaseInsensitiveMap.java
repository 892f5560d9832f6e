package apex.jorje.semantic.common.iterable;

import apex.jorje.services.MyInterner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores every key lowercased, so lookups fold case by lowercasing their argument too; non-String
 * keys never match.
 */
public class CaseInsensitiveMap<V> extends HashMap<String, V> {
    public static <V> Builder<V> builder() {
        return new Builder<>();
    }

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
        // A null key throws here because it is lowercased first; keySet yields the lowercased
        // form, not the key as given.
        return super.put(MyInterner.intern(key.toLowerCase()), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        // Each entry goes through put so its key is lowercased; HashMap's own putAll would store
        // keys unchanged.
        for (Map.Entry<? extends String, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V remove(Object key) {
        return key instanceof String ? super.remove(((String) key).toLowerCase()) : null;
    }

    public static class Builder<V> {
        /**
         * Keys fold case here too, so the builder keeps one entry per name.
         */
        private final Map<String, V> map = new CaseInsensitiveMap<>();

        /**
         * A key equal to an earlier one but for case replaces its value.
         */
        public Builder<V> put(String key, V value) {
            map.put(key, value);
            return this;
        }

        /**
         * Returns a read-only view; a later put through this builder still shows up in it.
         */
        public Map<String, V> build() {
            return Collections.unmodifiableMap(map);
        }
    }
}
