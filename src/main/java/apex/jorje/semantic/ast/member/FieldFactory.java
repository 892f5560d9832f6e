package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Static helpers that build Field nodes. The class cannot be instantiated.
 */
public class FieldFactory {
    private FieldFactory() {}

    /**
     * One field per declarator, each with the shared modifiers placed at its own name. As for
     * properties, fields of a trigger are never static and fields of an anonymous block always are.
     */
    public static List<Field> createFields(AstNode definingNode, VariableDecls decls) {
        TypeInfo definingType = definingNode.getDefiningType();
        ImmutableList.Builder<Field> fields = ImmutableList.builder();

        for (VariableDecl decl : decls.decls) {
            // A declarator the filter rejects gets no field, so the list can hold fewer fields
            // than declarators, or none.
            if (!AstNodeFactory.VARIABLE_DECLS_FILTER.apply(decl)) {
                continue;
            }

            // The location is the declarator's name, so with two names in one declaration each
            // field reports its own position.
            ModifierGroupBuilder modifiers = ModifierGroup.builder()
                    .setLoc(decl.name.loc)
                    .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                    .addAstModifiers(decls.modifiers);
            // Static is dropped even when written in source.
            if (definingType.getUnitType() == UnitType.TRIGGER) {
                modifiers.removeModifiers(ModifierTypeInfos.STATIC);
            } else if (definingType.getUnitType() == UnitType.ANONYMOUS) {
                // Removed before being added, so the result is the same whether or not static was
                // written.
                modifiers.removeModifiers(ModifierTypeInfos.STATIC);
                modifiers.addModifiers(ModifierTypeInfos.STATIC);
            }

            // Trigger fields live on the running trigger, where its static methods reach them.
            AbstractFieldInfo.Builder<?, ?> builder = definingType.getUnitType() == UnitType.TRIGGER
                    ? TriggerFieldInfo.builder() : StandardFieldInfo.builder();
            // Each field gets its own builder. Only the modifiers' source and the type are shared
            // across declarators.
            builder.setName(decl.name);
            builder.setTypeRef(decls.type);
            builder.setModifiers(modifiers.build());
            builder.setDefiningType(definingType);
            builder.setValue(decl.assignment);
            fields.add(new Field(definingNode, builder));
        }

        return fields.build();
    }

    /**
     * The hidden field that holds a property's value.
     */
    public static Field createAccessorField(Property property, TypeRef type, ModifierGroup modifiers, Identifier name) {
        // No value is set. Because the defining node is the property, Field.validate checks the
        // property's modifiers.
        return new Field(property, StandardFieldInfo.builder()
                .setName(name)
                .setTypeRef(type)
                .setModifiers(modifiers)
                .setDefiningType(property.getDefiningType()));
    }
}
