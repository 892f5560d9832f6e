/*
 * Supplies shared TypeInfo fixtures for parent-table tests. Static constants are built directly in
 * resolved form with ParentTable.EMPTY. Factory methods assemble a compilation unit naming super
 * types or interfaces and pass it to TestTypeInfos.create. The constants reuse the names Foo, Bar
 * and Baz across enum, class, interface and generic forms, so a test can choose which kind of Foo
 * a factory-built Bar or Baz refers to. Each factory call builds a new TypeInfo, while each
 * constant is one shared instance. The last two methods build System-namespace types with build()
 * rather than buildResolved().
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.data.JadtTester;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.TestTypeInfos;

final class TypeInfoTester {
    /**
     * The private constructor keeps this holder of static fixtures from being instantiated.
     */
    private TypeInfoTester() {
    }

    /**
     * An enum named Foo, built in resolved form with an empty parent table.
     */
    static final TypeInfo ENUM_FOO = StandardTypeInfoImpl.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyEnum("Foo"))
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * Carries the GLOBAL_VIRTUAL modifier group, unlike CLASS_FINAL_BAR and CLASS_BAZ, which set
     * no modifiers.
     */
    static final TypeInfo CLASS_FOO = StandardTypeInfoImpl.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyClass("Foo"))
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * Has no setModifiers call, so it differs from CLASS_FOO in its name and its modifiers.
     */
    static final TypeInfo CLASS_FINAL_BAR = StandardTypeInfoImpl.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyClass("Bar"))
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    static final TypeInfo CLASS_BAZ = StandardTypeInfoImpl.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyClass("Baz"))
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * A plain interface Foo with no type arguments.
     */
    static final TypeInfo INTERFACE_FOO = StandardTypeInfoImpl.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyInterface("Foo"))
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * A generic interface Foo that declares the single argument U. INTERFACE_FOO_U_T below
     * declares U then T, so Foo exists in forms with one and two arguments.
     */
    static final GenericTypeInfo INTERFACE_FOO_U = GenericTypeInfo.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyInterface("Foo"))
            .setTypeArguments(ArgumentTypeInfos.U)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    static final GenericTypeInfo INTERFACE_FOO_U_T = GenericTypeInfo.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyInterface("Foo"))
            .setTypeArguments(ArgumentTypeInfos.U, ArgumentTypeInfos.T)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * Class counterparts of the generic interfaces above, also GLOBAL_VIRTUAL.
     */
    static final GenericTypeInfo CLASS_FOO_U = GenericTypeInfo.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyClass("Foo"))
            .setTypeArguments(ArgumentTypeInfos.U)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    static final GenericTypeInfo CLASS_FOO_U_T = GenericTypeInfo.builder()
            .setFileBase(
                    TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyClass("Foo"))
            .setTypeArguments(ArgumentTypeInfos.U, ArgumentTypeInfos.T)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(ParentTable.EMPTY)
            .buildResolved();

    /**
     * Builds a virtual class Bar whose super type is only the name reference Foo, not one of the
     * constants above.
     */
    static TypeInfo createClassBarExtendsFoo() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setSuperType(JadtTester.type("Foo"))
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * The same Bar class, but Foo is named among its implemented interfaces instead of as its
     * super type.
     */
    static TypeInfo createClassBarImplementsFoo() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setInterfaces(new TypeRef[]{JadtTester.type("Foo")})
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * The given string is passed to JadtTester.type after Foo, so the caller chooses the
     * reference's extra part, for example Integer as in
     * createClassBazExtendsBarImplementsFooInteger.
     */
    static TypeInfo createClassBarImplementsFooType(String type) {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setInterfaces(new TypeRef[]{JadtTester.type("Foo", type)})
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * Combines both parent kinds: Baz has the super type Bar and implements Foo with Integer.
     */
    static TypeInfo createClassBazExtendsBarImplementsFooInteger() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Baz")
                        .setSuperType(JadtTester.type("Bar"))
                        .setInterfaces(new TypeRef[]{JadtTester.type("Foo", "Integer")})
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * Together with createClassBarExtendsFoo, this gives two classes that each name the other as
     * their super type.
     */
    static TypeInfo createClassFooExtendsBar() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Foo")
                        .setSuperType(JadtTester.type("Bar"))
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * Interface units express their extends clause through setSuperType, the same builder call
     * that the class factories use.
     */
    static TypeInfo createInterfaceBarExtendsFoo() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setSuperType(JadtTester.type("Foo"))
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildInterface());
    }

    /**
     * Together with createInterfaceBarExtendsFoo, this forms a chain of interfaces: Baz, then Bar,
     * then Foo.
     */
    static TypeInfo createInterfaceBazExtendsBar() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Baz")
                        .setSuperType(JadtTester.type("Bar"))
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildInterface());
    }

    /**
     * Together with createInterfaceBarExtendsFoo, this yields two interfaces that name each other.
     */
    static TypeInfo createInterfaceFooExtendsBar() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Foo")
                        .setSuperType(JadtTester.type("Bar"))
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildInterface());
    }

    /**
     * The super reference is Foo followed by the two names Baz and String, the same count as the U
     * and T arguments of INTERFACE_FOO_U_T and CLASS_FOO_U_T.
     */
    static TypeInfo createInterfaceBarExtendsGenericFoo() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setSuperType(JadtTester.type("Foo", "Baz", "String"))
                        .setModifiers(
                                Modifier._VirtualModifier(
                                        JadtTester.NO_LOC))
                        .buildInterface());
    }

    /**
     * The same generic Foo reference as above, but used as an implemented interface of class Bar.
     */
    static TypeInfo createClassBarImplementsGenericFoo() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setInterfaces(new TypeRef[]{JadtTester.type("Foo", "Baz", "String")})
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * Here the reference is the super type of class Bar.
     */
    static TypeInfo createClassBarExtendsGenericFoo() {
        return TestTypeInfos.create(
                CompilationUnitBuilder.builder("Bar")
                        .setSuperType(JadtTester.type("Foo", "Baz", "String"))
                        .setModifiers(
                                Modifier._VirtualModifier(JadtTester.NO_LOC))
                        .buildClass());
    }

    /**
     * Unlike the constants, this uses build() rather than buildResolved(). It takes a SourceFile
     * in the System namespace instead of TestConstants.EMPTY_SOURCE. The class is named
     * ApexBaseClass and declares no parents.
     */
    static TypeInfo createApexObject() {
        return StandardTypeInfoImpl.builder()
                .setFileBase(
                        SourceFile.builder()
                                .setNamespace(Namespaces.SYSTEM)
                                .build(),
                        CompilationUnitBuilder.builder("ApexBaseClass")
                                .buildClass())
                .build();
    }

    /**
     * Uses the same System-namespace construction for a class named ApexBaseException, whose super
     * type is the name reference Exception.
     */
    static TypeInfo createApexException() {
        return StandardTypeInfoImpl.builder()
                .setFileBase(
                        SourceFile.builder()
                                .setNamespace(Namespaces.SYSTEM)
                                .build(),
                        CompilationUnitBuilder.builder("ApexBaseException")
                                .setSuperType(JadtTester.type("Exception"))
                                .buildClass())
                .build();
    }
}
