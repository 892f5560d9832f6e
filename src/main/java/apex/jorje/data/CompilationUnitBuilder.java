/*
 * Produces data-AST compilation units with no members: the static emptyX methods cover the plain
 * cases, while a builder instance collects a super type, interfaces and modifiers before
 * buildClass or buildInterface turns them into a unit.
 */
package apex.jorje.data;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * Builds class, interface, enum and trigger compilation units with no members, for tests that need
 * a unit to base a type on. All nodes get synthetic locations.
 */
public final class CompilationUnitBuilder {
    private final Identifier name;
    /**
     * Defaults are no super type, no interfaces and no modifiers, so builder(name).buildClass()
     * yields a bare class with no parent.
     */
    private Optional<TypeRef> superType = Optional.empty();
    private List<TypeRef> interfaces = ImmutableList.of();
    private List<Modifier> modifiers = ImmutableList.of();

    private CompilationUnitBuilder(String name) {
        this.name = JadtFactory.identifier(name);
    }

    public static CompilationUnitBuilder builder(String name) {
        return new CompilationUnitBuilder(name);
    }

    public static CompilationUnit emptyClass(String name) {
        return builder(name).buildClass();
    }

    public static CompilationUnit emptyInterface(String name) {
        return builder(name).buildInterface();
    }

    public static CompilationUnit emptyEnum(String name) {
        // Enums bypass the builder fields: they get no modifiers, no super type and an empty list
        // of values.
        return CompilationUnit._EnumDeclUnit(EnumDecl._EnumDecl(
                Loc._SyntheticLoc(),
                ImmutableList.of(),
                JadtFactory.identifier(name),
                GroupedList._GroupedList(Loc._SyntheticLoc(), ImmutableList.<Identifier>of())));
    }

    /**
     * A trigger with no usages and no members, on the Account object.
     */
    public static CompilationUnit emptyTrigger(String name) {
        // The Optional argument is left empty and the usage list is empty, so the trigger fires on
        // nothing.
        return CompilationUnit._TriggerDeclUnit(
                Loc._SyntheticLoc(),
                JadtFactory.identifier(name),
                JadtFactory.identifier("Account"),
                Optional.empty(),
                GroupedList._GroupedList(Loc._SyntheticLoc(), ImmutableList.<TriggerUsage>of()),
                noMembers());
    }

    /**
     * The class a class extends, or the interface an interface extends.
     */
    public CompilationUnitBuilder setSuperType(TypeRef superType) {
        this.superType = Optional.of(superType);
        return this;
    }

    public CompilationUnitBuilder setInterfaces(TypeRef[] interfaces) {
        // The array is copied, so later changes to it do not reach a unit built afterwards.
        this.interfaces = ImmutableList.copyOf(interfaces);
        return this;
    }

    public CompilationUnitBuilder setModifiers(Modifier... modifiers) {
        this.modifiers = ImmutableList.copyOf(modifiers);
        return this;
    }

    public CompilationUnit buildClass() {
        return CompilationUnit._ClassDeclUnit(ClassDecl._ClassDecl(
                Loc._SyntheticLoc(), modifiers, name, Optional.empty(), superType, interfaces, noMembers()));
    }

    public CompilationUnit buildInterface() {
        // Interfaces set on the builder are not used here; an interface unit takes only the super
        // type, which is the interface it extends.
        return CompilationUnit._InterfaceDeclUnit(InterfaceDecl._InterfaceDecl(
                Loc._SyntheticLoc(), modifiers, name, Optional.empty(), superType, noMembers()));
    }

    private static GroupedList<BlockMember> noMembers() {
        // Each call makes a new empty list with its own synthetic location.
        return GroupedList._GroupedList(Loc._SyntheticLoc(), ImmutableList.<BlockMember>of());
    }
}
