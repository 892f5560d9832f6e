package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

/**
 * Works out the modifiers of a property's getter and setter. An accessor takes its own visibility
 * when it has one, which may not be wider than the property's; otherwise it takes the property's.
 * With neither, accessors are private, or public with a legacy marker before V156.
 */
public final class AccessorModifierUtil {
    /**
     * Narrowest first.
     */
    private static final List<ModifierTypeInfo> VISIBILITIES = ImmutableList.of(
            ModifierTypeInfos.PRIVATE, ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.GLOBAL);

    private AccessorModifierUtil() {
    }

    /**
     * The location is absent when the property declares no getter.
     */
    static ModifierGroup calculateGetterModifiers(Errors errors, ModifierGroup propertyModifiers, PropertyDecl body,
            Version version) {
        return calculate(errors, AccessorType.GETTER, propertyModifiers,
                body.getter.map(getter -> getter.loc), body.getter.flatMap(getter -> getter.modifier), version);
    }

    static ModifierGroup calculateSetterModifiers(Errors errors, ModifierGroup propertyModifiers, PropertyDecl body,
            Version version) {
        return calculate(errors, AccessorType.SETTER, propertyModifiers,
                body.setter.map(setter -> setter.loc), body.setter.flatMap(setter -> setter.modifier), version);
    }

    public static Result<List<ModifierTypeInfo>> calculateAccessorModifiers(AccessorType type,
            ModifierGroup propertyModifiers, ModifierGroup accessorModifiers, Version version) {
        final ModifierTypeInfo propertyVisibility = getVisibility(propertyModifiers);
        final ModifierTypeInfo accessorVisibility = getVisibility(accessorModifiers);
        // Code units before V156 follow the legacy rules for default visibility.
        final boolean isLegacy = version.isLessThan(Version.V156);

        if (accessorVisibility != null) {
            // An absent property visibility counts as public before V156 and private from V156 on.
            final ModifierTypeInfo effectivePropertyVisibility = propertyVisibility != null
                    ? propertyVisibility
                    : isLegacy ? ModifierTypeInfos.PUBLIC : ModifierTypeInfos.PRIVATE;
            // A higher index is wider. For example, a public getter (index 2) on a protected
            // property (index 1) is an error, while a private getter on a public property is
            // allowed.
            if (VISIBILITIES.indexOf(accessorVisibility) > VISIBILITIES.indexOf(effectivePropertyVisibility)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property",
                        accessorVisibility, effectivePropertyVisibility));
            }
            return Result.of(ImmutableList.of(accessorVisibility));
        }

        if (propertyVisibility != null) {
            return Result.of(ImmutableList.of(propertyVisibility));
        }

        if (isLegacy) {
            // Both public and a marker that tells a legacy default getter from a legacy default
            // setter.
            return Result.of(ImmutableList.of(ModifierTypeInfos.PUBLIC, type == AccessorType.GETTER
                    ? ModifierTypeInfos.LEGACY_DEFAULT_GETTER : ModifierTypeInfos.LEGACY_DEFAULT_SETTER));
        }
        return Result.of(ImmutableList.of(ModifierTypeInfos.PRIVATE));
    }

    /**
     * The accessor runs as statements of the property's unit, so it keeps static and the override
     * modifiers of the property. An illegal visibility is reported and the property's is used. An
     * accessor the property does not declare is hidden, so it cannot be used even inside its type.
     */
    private static ModifierGroup calculate(Errors errors, AccessorType type, ModifierGroup propertyModifiers,
            Optional<Loc> loc, Optional<Modifier> modifier, Version version) {
        // An accessor carries at most one written modifier.
        final ModifierGroup accessorModifiers = ModifierGroup.builder()
                .addAstModifiers(modifier.map(ImmutableList::of).orElse(ImmutableList.of()))
                .build();

        Result<List<ModifierTypeInfo>> result =
                calculateAccessorModifiers(type, propertyModifiers, accessorModifiers, version);
        if (result.hasError()) {
            // The error is placed on the accessor, or on the property when the accessor is not
            // declared. The modifiers are then recomputed without the accessor's own, so the
            // property's visibility applies.
            errors.markInvalid(loc.orElse(propertyModifiers.getLoc()), result.getError());
            result = calculateAccessorModifiers(type, propertyModifiers, ModifierGroup.builder().build(), version);
        }

        final ModifierGroupBuilder builder = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifierTypes(result.get())
                .addIntersectionOfModifiers(propertyModifiers,
                        ModifierTypeInfos.STATIC, ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.OVERRIDE);
        if (loc.isPresent()) {
            builder.setLoc(loc.get());
        } else {
            builder.addModifiers(ModifierTypeInfos.HIDDEN);
        }
        return builder.build();
    }

    /**
     * The widest visibility written, or null.
     */
    private static ModifierTypeInfo getVisibility(ModifierGroup modifiers) {
        // Searched widest first, so a group with both public and private written yields public.
        for (ModifierTypeInfo visibility : Lists.reverse(VISIBILITIES)) {
            if (modifiers.has(visibility)) {
                return visibility;
            }
        }
        return null;
    }
}
