/*
 * Declares the view of a type that the semantic layer works with: its names through
 * TypeNameProvider, basic and unit kinds, namespace, tables of methods, virtual methods, fields
 * and parents, modifiers, type arguments and enclosing type. Implementations take part in visitor
 * double dispatch through accept.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.List;
import java.util.function.Function;

public interface TypeInfo extends TypeNameProvider {

    /**
     * Shared functions for mapping collections of types to name strings, such as
     * stream().map(TO_APEX_NAME).
     */
    Function<TypeNameProvider, String> TO_APEX_NAME = TypeNameProvider::getApexName;
    Function<TypeNameProvider, String> TO_BYTECODE_NAME = TypeNameProvider::getBytecodeName;
    Function<TypeNameProvider, String> TO_TYPE_SIGNATURE = TypeNameProvider::getTypeSignature;

    BasicType getBasicType();

    String getBytecodeMethodName();

    Namespace getNamespace();

    UnitType getUnitType();

    MethodTable methods();

    MethodTable virtualMethods();

    FieldTable fields();

    ParentTable parents();

    <T> T accept(TypeInfoVisitor<T> visitor);

    ModifierGroup getModifiers();

    List<TypeInfo> getTypeArguments();

    TypeInfo getEnclosingType();

    /**
     * TypeInfoEquivalence.wrapAll and wrapAllAsSet call this to place types into collections.
     */
    Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper();

    boolean isResolved();

    CodeUnitDetails getCodeUnitDetails();
}
