/*
 * Holds two values in final public fields; toString prints "(left, right)", and equality stays by
 * identity.
 */
package apex.jorje.semantic.common.iterator;

/**
 * Two values side by side.
 */
public class Pair<L, R> {
    public final L left;
    public final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        return "(" + left + ", " + right + ")";
    }
}
