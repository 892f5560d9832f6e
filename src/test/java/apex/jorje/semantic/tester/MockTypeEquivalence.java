package apex.jorje.semantic.tester;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The equivalence visitor that a mocked type hands out. Tests stub each mock's answer to it; a
 * real type visited by it is equivalent to none of them.
 */
public final class MockTypeEquivalence extends TypeInfoVisitor.Default<Boolean> {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final MockTypeEquivalence INSTANCE = new MockTypeEquivalence();

    private MockTypeEquivalence() {
    }

    public static MockTypeEquivalence get() {
        return INSTANCE;
    }

    /**
     * Any type without a stubbed answer lands here. A real type compared this way is therefore
     * never equivalent.
     */
    @Override
    protected Boolean _default(TypeInfo type) {
        return false;
    }
}
