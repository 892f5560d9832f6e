/*
 * Tests modifier rules for classes, interfaces and enums, first as named top-level units and then
 * as anonymous code. Both groups use the tester inherited from ValidationTest, and only
 * testInvalidAnonymous sets a parser type, to ANONYMOUS.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.ValidationTest;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.services.I18nSupport.getLabel;

public class ClassRuleGroupTest extends ValidationTest {
    @DataProvider
    Object[][] invalidData() {
        // The first three rows show that a global nested type needs a global enclosing type:
        // enclosing.type.for names the nested kind (class, interface or enum), while the outer
        // modifier.requires label names Element.CLASS in all three. Top-level types with no access
        // modifier, and public together with private, each get their own label. final on a class,
        // or abstract together with virtual, is reported as already the default.
        return new Object[][]{
            {
                "public class Foo{ global class Bar{} }",
                getLabel("modifier.requires",
                    getLabel("enclosing.type.for",
                         ModifierTypeInfos.GLOBAL,
                         Element.CLASS
                    ),
                    Element.CLASS,
                    ModifierTypeInfos.GLOBAL
                )
            },
            {
                "public class Foo{ global interface Bar{} }",
                getLabel("modifier.requires",
                    getLabel("enclosing.type.for", ModifierTypeInfos.GLOBAL, Element.INTERFACE),
                    Element.CLASS,
                    ModifierTypeInfos.GLOBAL
                )
            },
            {
                "public class Foo{ global enum Bar{} }",
                getLabel("modifier.requires",
                    getLabel("enclosing.type.for", ModifierTypeInfos.GLOBAL, Element.ENUM),
                    Element.CLASS, ModifierTypeInfos.GLOBAL
                )
            },
            {
                "public private class Foo{ public void method(){} }",
                getLabel("declarations.single.scope")
            },
            {
                "class Foo { }",
                getLabel("toplevel.must.be.public.or.global")
            },
            {
                "interface Foo { }",
                getLabel("toplevel.must.be.public.or.global")
            },
            {
                "enum Foo { }",
                getLabel("toplevel.must.be.public.or.global")
            },
            {
                "public final class Foo{ Integer num; }",
                getLabel("modifier.is.by.default",
                    Element.CLASS,
                    ModifierTypeInfos.FINAL
                )
            },
            {
                "public abstract virtual class Foo{ }",
                getLabel("modifier.is.by.default",
                    ModifierTypeInfos.ABSTRACT,
                    ModifierTypeInfos.VIRTUAL
                )
            }
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // A global field inside a global class is accepted.
        return new Object[][]{
            {"global class Foo{ global Integer num; }"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }


    /* Invalid */
    @DataProvider
    Object[][] invalidAnonymousData() {
        // As anonymous code, writing virtual on a class is reported as already the default, with
        // UnitType.CLASS rather than Element.CLASS in the label. global on such a class fails on
        // the enclosing-type requirement.
        return new Object[][]{
            {
                "public virtual class Foo{}",
                getLabel("modifier.is.by.default",
                    UnitType.CLASS,
                    ModifierTypeInfos.VIRTUAL
                )
            },
            {
                "global class foo{}",
                getLabel("modifier.requires",
                    getLabel("enclosing.type.for",
                    ModifierTypeInfos.GLOBAL,
                    Element.CLASS
                    ),
                    Element.CLASS,
                    ModifierTypeInfos.GLOBAL
                )
            },
        };
    }

    @Test(dataProvider = "invalidAnonymousData")
    public void testInvalidAnonymous(String code, String expectedError) {
        // Set before assertFailure so that the snippet is parsed as anonymous code rather than as
        // a named unit.
        tester.setParserType(ParserWrapper.Type.ANONYMOUS);
        tester.assertFailure(code, expectedError);
    }
}
