/*
 * Names a namespace from a global part and an optional module part, turning null parts into empty
 * strings and interning every string. Equality and hashing use only the lower-cased joined name,
 * so case is ignored and where the parts split does not matter.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.MyInterner;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

public class Namespace {

    private final String global;
    private final String module;

    private final String name;
    private final String nameLowerCase;

    Namespace(String global, String module) {
        this.global = MyInterner.intern(MoreObjects.firstNonNull(global, ""));
        this.module = MyInterner.intern(MoreObjects.firstNonNull(module, ""));
        // The parts are joined with a double underscore only when a module is given: ("ns", "mod")
        // gives ns__mod, while ("ns", null) and ("ns", "") both give ns. Thus ("a__b", null)
        // equals ("a", "b").
        this.name = MyInterner.intern(Strings.isNullOrEmpty(module)
            ? this.global
            : this.global + "__" + this.module);
        this.nameLowerCase = MyInterner.intern(name.toLowerCase());
    }

    /**
     * True for null or for a value equal to Namespaces.EMPTY, ignoring case as equals does.
     */
    public static boolean isEmptyOrNull(Namespace namespace) {
        // This is null safe.
        return namespace == null || namespace.equals(Namespaces.EMPTY);
    }

    public static boolean equals(TypeInfo left, TypeInfo right) {
        assert left != null && right != null && left.getNamespace() != null && right.getNamespace() != null;
        return left.getNamespace().equals(right.getNamespace());
    }

    public String getNameLower() {
        return nameLowerCase;
    }

    public String getGlobal() {
        return global;
    }

    public String getModule() {
        return module;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nameLowerCase);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Namespace namespace = (Namespace) o;
        return Objects.equal(nameLowerCase, namespace.nameLowerCase);
    }

    @Override
    public final String toString() {
        return name;
    }

    // Compares only the global part, ignoring case.
    public boolean equalsGlobal(Namespace other) {
        // The constructor never stores null, so both sides reach equalsIgnoreCase. ("Abc", "x")
        // and ("abc", "y") match here even though equals would not.
        if (this.global != null && other.global != null) {
            return this.global.equalsIgnoreCase(other.global);
        } else if (this.global == null && other.global == null) {
            return true;
        }
        return false;
    }

}
