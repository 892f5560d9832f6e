package apex.jorje.semantic.symbol.resolver;

import com.google.common.collect.Queues;

import java.util.Deque;

/**
 * Tracks whether the code being resolved runs in a static context. Each set is undone by a clear,
 * so a context set inside another one (a constructor preamble inside a method) restores the outer
 * value when it ends.
 */
public class StaticContext {
    private final Deque<Boolean> values = Queues.newArrayDeque();

    public void set(boolean isStatic) {
        values.push(isStatic);
    }

    public void clear() {
        // Must pair with a set. Popping an empty ArrayDeque throws NoSuchElementException.
        values.pop();
    }

    public boolean exists() {
        return !values.isEmpty();
    }

    /**
     * False when no context has been set: code outside any method or field is not static.
     */
    public boolean get() {
        // exists() is checked first, so the null that peek returns on an empty deque is never
        // unboxed.
        return exists() && values.peek();
    }
}
