/*
 * Tests SignatureFactory.create, which takes a method name, a return type and then parameter
 * types, and builds a Signature whose value is a JVM method descriptor. It also checks that
 * equalsSignature compares the name and the parameter types but not the return type, that the name
 * <init> marks a constructor, and that unresolved types still yield a signature with its name.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

import org.testng.annotations.Test;

import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

public class SignatureTest {
    private final static String FOO = "FOO";
    private final static String BAR = "BAR";

    @Test
    public void testBuild() {
        // For example create(FOO, OBJECT, OBJECT) gives (Ljava/lang/Object;)Ljava/lang/Object;,
        // the parameter list in parentheses followed by the return type; VOID maps to V, in the
        // parameter position as well.
        assertThat(SignatureFactory.create(FOO, OBJECT, OBJECT).getValue(), is("(Ljava/lang/Object;)Ljava/lang/Object;"));
        assertThat(SignatureFactory.create(FOO, OBJECT).getValue(), is("()Ljava/lang/Object;"));
        assertThat(SignatureFactory.create(FOO, VOID, OBJECT).getValue(), is("(Ljava/lang/Object;)V"));
        assertThat(SignatureFactory.create(FOO, VOID).getValue(), is("()V"));
        assertThat(SignatureFactory.create(FOO, VOID, VOID).getValue(), is("(V)V"));
    }

    @Test
    public void testEquals() {
        Signature signature1 = SignatureFactory.create(FOO, OBJECT, OBJECT);
        Signature signature2 = SignatureFactory.create(FOO, OBJECT);
        Signature signature3 = SignatureFactory.create(FOO, OBJECT, OBJECT, OBJECT);
        Signature signature4 = SignatureFactory.create(BAR, OBJECT, OBJECT);
        Signature signature5 = SignatureFactory.create(FOO, INTEGER, OBJECT);
        Signature signature6 = SignatureFactory.create("foo", INTEGER, OBJECT);

        // signature1 is FOO with one OBJECT parameter; dropping or adding a parameter, or changing
        // the name to BAR, makes it unequal.
        assertThat(signature1.equalsSignature(signature2), is(false));
        assertThat(signature1.equalsSignature(signature3), is(false));
        assertThat(signature1.equalsSignature(signature4), is(false));
        // Only the return type differs here and equality still holds; signature6 also shows that
        // foo and FOO compare equal.
        assertThat(signature1.equalsSignature(signature5), is(true));
        assertThat(signature1.equalsSignature(signature6), is(true));
    }

    @Test
    public void testConstructor() {
        Signature signature = SignatureFactory.create("<init>", VOID);
        assertThat(signature.getName(), is("<init>"));
        // A constructor with no parameters has the descriptor ()V, the same as any void method
        // without parameters.
        assertThat(signature.getValue(), is("()V"));
        assertThat(signature.isConstructor(), is(true));
    }

    @Test
    public void testNotConstructor() {
        Signature signature = SignatureFactory.create("foo", VOID);
        assertThat(signature.isConstructor(), is(false));
    }

    @Test
    public void testUnresolvedReturnType() {
        // An unresolved return type or parameter type does not stop the signature from being
        // created with its name.
        Signature signature = SignatureFactory.create("foo", UnresolvedTypeInfoFactory.get());
        assertThat(signature.getName(), is("foo"));
    }

    @Test
    public void testUnresolvedParamType() {
        Signature signature = SignatureFactory.create("foo", VOID, UnresolvedTypeInfoFactory.get());
        assertThat(signature.getName(), is("foo"));
    }
}
