/*
 * Checks isVoidRef on single-segment class type references. An upper-case VOID name counts as
 * void, which shows the comparison ignores case, and any other name does not.
 */
package apex.jorje.semantic.ast.member;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

import org.testng.annotations.Test;

public class AccessorFactoryTest {
    private static final TypeRef NOT_VOID = TypeRef._ClassTypeRef(Optional.empty(), ImmutableList.of(JadtFactory.identifier("NotVoid")), Optional.empty());
    /**
     * The name is in upper case, so voidRefIsTrue passes only if the comparison ignores case.
     */
    private static final TypeRef VOID = TypeRef._ClassTypeRef(Optional.empty(), ImmutableList.of(JadtFactory.identifier("VOID")), Optional.empty());

    @Test
    public void nonVoidRefIsFalse() {
        assertThat(AccessorFactory.isVoidRef(NOT_VOID), is(false));
    }

    @Test
    public void voidRefIsTrue() {
        assertThat(AccessorFactory.isVoidRef(VOID), is(true));
    }
}
