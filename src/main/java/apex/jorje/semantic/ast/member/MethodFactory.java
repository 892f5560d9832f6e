/*
 * Builds Method AST nodes from parsed method declarations or from caller-prepared method-info
 * builders. The two-argument createUserMethod makes a modifier group located at the method name,
 * holding the explicit statement-executed marker plus the declared modifiers, and passes it to the
 * three-argument form. That form turns the optional body into a statement tree, adds STATIC or
 * GLOBAL where the defining unit or the modifiers require it, and chooses SYSTEM or USER from the
 * defining type. create hands its builder and root straight to the Method constructor.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;

public class MethodFactory {
    /**
     * Private constructor: the class only offers static factory methods.
     */
    private MethodFactory() {}

    /**
     * The modifier group takes the method name's location, so it points at the name rather than at
     * the whole declaration.
     */
    public static Method createUserMethod(AstNode definingNode, MethodDecl method) {
        return createUserMethod(
                definingNode, ModifierGroup.builder()
                                          .setLoc(method.name.loc)
                                          .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                          .addAstModifiers(method.modifiers)
                                          .build(), method
        );
    }

    public static Method createUserMethod(AstNode definingNode, ModifierGroup modifiers, MethodDecl method) {
        // The defining type drives both the STATIC promotion and the Generated choice below.
        TypeInfo definingType = definingNode.getDefiningType();

        // User-defined methods
        Statement root = method.stmnt
                .map(value -> AstNodeFactory.create(definingNode, value))
                .orElse(Statement.NOOP);

        // Changes go into a builder copied from the given group; the checks below read only the
        // given group.
        ModifierGroupBuilder newModifiersBuilder = modifiers.copy();
        // All User-defined methods in Triggers and anonymous blocks are static
        if ((definingType.getUnitType() == UnitType.TRIGGER || definingType.getUnitType() == UnitType.ANONYMOUS)
                && modifiers.not(ModifierTypeInfos.STATIC)) {
            // Added only when missing: a trigger or anonymous-block method declared without static
            // gets STATIC, and one already static keeps its modifiers.
            newModifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }

        // All web service methods are global
        if (modifiers.has(ModifierTypeInfos.WEB_SERVICE) && modifiers.not(ModifierTypeInfos.GLOBAL)) {
            // A webservice method declared without global has GLOBAL added, so webservice always
            // implies global in the resulting group.
            newModifiersBuilder.addModifiers(ModifierTypeInfos.GLOBAL);
        }
        ModifierGroup newModifiers = newModifiersBuilder.build();

        // Methods whose defining type is equivalent to the internal exception or object type are
        // marked SYSTEM; every other defining type yields USER.
        Generated generated = TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_EXCEPTION, definingType)
                || TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, definingType)
                ? Generated.SYSTEM : Generated.USER;

        // Parameters and return type are passed as declaration data, and the body root is handed
        // separately to the Method node.
        return new Method(
                definingNode, StandardMethodInfo.builder()
                                                .setDefiningType(definingType)
                                                .setName(method.name)
                                                .setFormalParameters(method.formalParameters.values)
                                                .setReturnType(method.type)
                                                .setModifiers(newModifiers)
                                                .setGenerated(generated),
                root
        );
    }

    /**
     * Unlike createUserMethod, this adds no modifiers and keeps whatever Generated value the
     * builder already holds.
     */
    public static Method create(
            AstNode definingNode, StandardMethodInfoBuilder builder,
            Statement root) {
        return new Method(definingNode, builder, root);
    }
}
