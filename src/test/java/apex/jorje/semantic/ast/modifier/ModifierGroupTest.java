/*
 * Exercises ModifierGroup as its builder produces it. The cases cover mapping parser modifiers to
 * modifier types and Java flags, the web service rule that also adds GLOBAL, adding and removing
 * types, copying with a new location, and resolving annotations with parameters. A data-driven
 * case walks every annotation and modifier type in the type tables and asserts each one has a rule
 * group.
 */
package apex.jorje.semantic.ast.modifier;

import static apex.jorje.data.JadtTester.loc;
import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.data.ast.Modifier._AbstractModifier;
import static apex.jorje.data.ast.Modifier._FinalModifier;
import static apex.jorje.data.ast.Modifier._PublicModifier;
import static apex.jorje.data.ast.Modifier._StaticModifier;
import static apex.jorje.data.ast.Modifier._WebServiceModifier;
import static apex.jorje.semantic.symbol.type.TypeInfoTables.ANNOTATION_TYPES;
import static apex.jorje.semantic.symbol.type.TypeInfoTables.MODIFIER_TYPES;
import static apex.jorje.semantic.tester.matchers.HasAnnotationParameter.annotationFalse;
import static apex.jorje.semantic.tester.matchers.HasAnnotationParameter.annotationTrue;
import static apex.jorje.semantic.tester.matchers.HasAnnotationParameter.annotationValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;

import apex.jorje.data.JadtFactory;
import apex.jorje.semantic.common.iterable.MoreLists;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ModifierGroupTest {
    @Test
    public void testValidModifiers() {
        List<apex.jorje.data.ast.Modifier> modifiers = ImmutableList.of(
                _PublicModifier(_SyntheticLoc()),
                _AbstractModifier(_SyntheticLoc())
        );

        ModifierGroup theModifiers = ModifierGroup.builder().addAstModifiers(modifiers).build();

        // 1025 is public's 1 ORed with abstract's 1024; with no clashing visibility bits,
        // getJavaModifiers clears nothing.
        assertThat(theModifiers.getJavaModifiers(), is(1025));
        // all() is checked against the type infos themselves, not the AST Modifier nodes that wrap
        // them.
        assertThat(theModifiers.all(), hasItems(
                new ModifierOrAnnotationTypeInfo[] {ModifierTypeInfos.PUBLIC, ModifierTypeInfos.ABSTRACT}
        ));

        assertThat(theModifiers.has(ModifierTypeInfos.STATIC), is(false));
        assertThat(theModifiers.has(ModifierTypeInfos.FINAL), is(false));
        assertThat(theModifiers.has(ModifierTypeInfos.ABSTRACT), is(true));
        assertThat(theModifiers.has(ModifierTypeInfos.PUBLIC), is(true));
    }

    @Test
    public void testWebServiceAddsGlobal() {
        List<apex.jorje.data.ast.Modifier> modifiers = ImmutableList.of(
                _WebServiceModifier(_SyntheticLoc())
        );

        ModifierGroup theModifiers = ModifierGroup.builder().addAstModifiers(modifiers).build();

        // One parser modifier yields two types here because the builder adds GLOBAL alongside
        // WEB_SERVICE.
        assertThat(theModifiers.has(ModifierTypeInfos.GLOBAL), is(true));
        assertThat(theModifiers.has(ModifierTypeInfos.WEB_SERVICE), is(true));
    }

    @Test
    public void testStaticAndFinalModifier() {
        List<apex.jorje.data.ast.Modifier> modifiers = ImmutableList.of(
                _StaticModifier(_SyntheticLoc()),
                _FinalModifier(_SyntheticLoc())
        );

        ModifierGroup theModifiers = ModifierGroup.builder().addAstModifiers(modifiers).build();

        assertThat(theModifiers.has(ModifierTypeInfos.STATIC), is(true));
        assertThat(theModifiers.has(ModifierTypeInfos.FINAL), is(true));
    }

    @Test
    public void testClone() {
        ModifierGroup modifiers = ModifierGroup.builder().addModifiers(ModifierTypeInfos.FINAL).build();

        // The test expects copy() to give something whose setLoc and build produce a group equal
        // in types and Java flags but with the new location.
        ModifierGroup clone = modifiers.copy().setLoc(loc(0, 0)).build();

        assertThat(modifiers.all(), is(clone.all()));
        assertThat(modifiers.getJavaModifiers(), is(clone.getJavaModifiers()));

        // the location should be overridden
        assertThat(modifiers.getLoc(), is(not(clone.getLoc())));
    }

    @Test
    public void testAddModifiers() {
        ModifierGroup modifiers = ModifierGroup.builder().addModifiers(ModifierTypeInfos.FINAL).build();

        assertThat(modifiers.all(), hasSize(1));
        assertThat(modifiers.all(), hasItem(ModifierTypeInfos.FINAL));
    }

    @Test
    public void testRemoveModifiers() {
        // Adding and then removing the same type in one chain leaves no modifiers, since the
        // removal runs against everything added before it.
        ModifierGroup modifiers = ModifierGroup.builder().addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                        .removeModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED).build();

        assertThat(modifiers.all(), empty());
    }

    @Test
    public void testAddAnnotation() {
        // Each annotation is resolved as it is added, and resolve() is then called on the built
        // group. The checks below read each resolved annotation's parameters by name.
        ModifierGroup modifiers = ModifierGroup.builder().addAnnotationAndResolve(
                JadtFactory.annotationKeyValues("SfdcOnly"),
                JadtFactory.annotationKeyValues("IsTest", "SeeAllData", "true"),
                JadtFactory.annotationKeyValues("TestSetup", "OnInstall", "false"),
                JadtFactory.annotationKeyValues("RestResource", "UrlMapping", "foobar")
        ).build().resolve();

        // sfdcOnly has no parameters, but defaults value=true, so it works as if it was a single value
        // annotation
        assertThat(modifiers.has(AnnotationTypeInfos.SFDC_ONLY), is(true));
        assertThat(modifiers.get(AnnotationTypeInfos.SFDC_ONLY), annotationTrue("value"));

        assertThat(modifiers.has(AnnotationTypeInfos.IS_TEST), is(true));
        assertThat(modifiers.get(AnnotationTypeInfos.IS_TEST), annotationTrue("seeAllData"));

        assertThat(modifiers.has(AnnotationTypeInfos.TEST_SETUP), is(true));
        assertThat(modifiers.get(AnnotationTypeInfos.TEST_SETUP), annotationFalse("onInstall"));

        assertThat(modifiers.has(AnnotationTypeInfos.REST_RESOURCE), is(true));
        assertThat(modifiers.get(AnnotationTypeInfos.REST_RESOURCE), annotationValue("urlMapping", "foobar"));

        // A type that was never added must be reported as absent.
        assertThat(modifiers.has(AnnotationTypeInfos.AURA_ENABLED), is(false));
    }

    @DataProvider
    Object[][] allModifierOrAnnotationTypes() {
        return MoreLists.to2dArray(ModifierOrAnnotationTypeInfo.class, ANNOTATION_TYPES.values(), MODIFIER_TYPES.values());
    }

    @Test(dataProvider = "allModifierOrAnnotationTypes")
    public void testAllAnnotationsHaveRules(ModifierOrAnnotationTypeInfo modifier) {
        assertThat(modifier + " has no defined rules", modifier.getRuleGroup(), notNullValue());
    }
}
