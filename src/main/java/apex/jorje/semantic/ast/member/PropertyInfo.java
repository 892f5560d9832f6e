/*
 * Wraps a parsed property declaration together with its backing field and the modifier groups of
 * the property and its two accessors, and turns them into a colon-separated string through
 * encode(). encode() classifies each accessor as declared with a body, declared without one, or
 * absent. It folds the computed accessor visibilities and any static flags into an OldModifiers
 * set, then appends the name's source position. The defining type and the value type are read
 * through the backing field's field info.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.OldModifiers;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Comparator;
import java.util.List;

public class PropertyInfo implements Locatable {
    /**
     * Orders properties by the value of their name identifier in ascending String order, so names
     * "a" and "b" give a negative result and "a" comes first; a null property or null name sorts
     * after a named one, and two null properties compare equal.
     */
    public static final Comparator<PropertyInfo> NAME_COMPARATOR = (o1, o2) -> {
        if (o1 == null && o2 == null) {
            return 0;
        }

        final String name1 = o1 == null ? null : o1.getName() == null ? null : o1.getName().value;
        final String name2 = o2 == null ? null : o2.getName() == null ? null : o2.getName().value;

        return name1 == null ? 1 : name2 == null ? -1 : name1.compareTo(name2);
    };

    /**
     * Backing field; getDefiningType and getType both go through its field info, and the code unit
     * version used for accessor visibility comes from that defining type.
     */
    private final Field underlyingField;
    private final Identifier name;
    private final PropertyDecl body;

    /**
     * These three groups are what AccessorModifierUtil receives: the property group paired with
     * either the getter group or the setter group.
     */
    private final ModifierGroup propertyModifiers;
    private final ModifierGroup getterModifiers;
    private final ModifierGroup setterModifiers;

    public PropertyInfo(Field field, PropertyDecl body,
                        ModifierGroup propertyModifiers,
                        ModifierGroup getterModifiers,
                        ModifierGroup setterModifiers) {
        this.underlyingField = field;
        // The name comes from the declaration rather than the field, so getName, getLoc and the
        // encoded position all reflect the parsed identifier.
        this.name = body.name;
        this.body = body;

        this.propertyModifiers = propertyModifiers;
        this.getterModifiers = getterModifiers;
        this.setterModifiers = setterModifiers;
    }

    public String encode() {
        final Default isDefaultSetter = (isDefaultGetter());
        final Default isDefaultGetter = (isDefaultSetter());
        final String accessorName = AccessorFactory.name(name.value);
        // Computed before the string is assembled because getOldModifiers adds accessor visibility
        // and static flags on top of the declared modifiers.
        final OldModifiers oldModifiers = getOldModifiers(isDefaultSetter, isDefaultGetter);

        return oldModifiers.getModifiers() + ":" + getLine() + ":" + getColumn() + ":" + name.value + ":" + accessorName + ":" + accessorName + ":" + isDefaultGetter.value + ":" + isDefaultSetter.value;
    }

    /**
     * Starts from the flags of the declaration's own modifiers, adds at most one visibility flag
     * per accessor, and then adds static flags according to the defining unit type.
     */
    private OldModifiers getOldModifiers(Default isDefaultSetter, Default isDefaultGetter) {
        final OldModifiers oldModifiers = OldModifiers.fromModifiers(body.modifiers);

        // UNDEFINED, meaning no accessor was declared, matches neither case, so that accessor adds
        // no visibility flag.
        switch (isDefaultGetter) {
        case YES:
        case NO:
            // The result depends on the code unit version: the accessor tests show empty property
            // modifiers yielding PUBLIC plus a legacy marker on V154 but PRIVATE on V156.
            Result<List<ModifierTypeInfo>> result = AccessorModifierUtil.calculateAccessorModifiers(AccessorType.GETTER,
                    propertyModifiers, getterModifiers, getDefiningType().getCodeUnitDetails().getVersion());
            // On an error result this accessor contributes no flag, and processing continues with
            // the other accessor.
            if (result.hasError()) {
                break;
            }

            // Checked in fixed precedence (legacy default, global, public, protected, private),
            // and only the first match is set, so the legacy list [PUBLIC, LEGACY_DEFAULT_GETTER]
            // sets only the legacy flag.
            if (result.get().contains(ModifierTypeInfos.LEGACY_DEFAULT_GETTER)) {
                oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilityGetter);
            } else if (result.get().contains(ModifierTypeInfos.GLOBAL)) {
                oldModifiers.set(OldModifiers.ModifierType.GlobalGetter);
            } else if (result.get().contains(ModifierTypeInfos.PUBLIC)) {
                oldModifiers.set(OldModifiers.ModifierType.PublicGetter);
            } else if (result.get().contains(ModifierTypeInfos.PROTECTED)) {
                oldModifiers.set(OldModifiers.ModifierType.ProtectedGetter);
            } else if (result.get().contains(ModifierTypeInfos.PRIVATE)) {
                oldModifiers.set(OldModifiers.ModifierType.PrivateGetter);
            }
        }

        switch (isDefaultSetter) {
        case YES:
        case NO:
            Result<List<ModifierTypeInfo>> result = AccessorModifierUtil.calculateAccessorModifiers(AccessorType.SETTER,
                    propertyModifiers, setterModifiers, getDefiningType().getCodeUnitDetails().getVersion());
            if (result.hasError()) {
                break;
            }

            if (result.get().contains(ModifierTypeInfos.LEGACY_DEFAULT_SETTER)) {
                oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilitySetter);
            } else if (result.get().contains(ModifierTypeInfos.GLOBAL)) {
                oldModifiers.set(OldModifiers.ModifierType.GlobalSetter);
            } else if (result.get().contains(ModifierTypeInfos.PUBLIC)) {
                oldModifiers.set(OldModifiers.ModifierType.PublicSetter);
            } else if (result.get().contains(ModifierTypeInfos.PROTECTED)) {
                oldModifiers.set(OldModifiers.ModifierType.ProtectedSetter);
            } else if (result.get().contains(ModifierTypeInfos.PRIVATE)) {
                oldModifiers.set(OldModifiers.ModifierType.PrivateSetter);
            }
        }

        // Only ANONYMOUS and TRIGGER units add StaticIdentifier; every other unit type leaves the
        // flags unchanged.
        switch (getDefiningType().getUnitType()) {
        case ANONYMOUS:
            oldModifiers.set(OldModifiers.ModifierType.StaticIdentifier);
        case TRIGGER:
            // Default.value is false only for NO, so this fires when at least one accessor has a
            // statement body.
            if (!isDefaultGetter.value || !isDefaultSetter.value) {
                oldModifiers.set(OldModifiers.ModifierType.StaticIdentifier);
            }
        }
        return oldModifiers;
    }

    /**
     * Yields YES for an accessor declared without a statement, NO when it has one, and UNDEFINED
     * when the accessor is absent.
     */
    private Default isDefaultSetter() {
        return body.getter.map(value -> value.stmnt.map(ignored -> Default.NO).orElse(Default.YES)).orElse(Default.UNDEFINED);
    }

    /**
     * Same three-way classification, applied to the declaration's other accessor field.
     */
    private Default isDefaultGetter() {
        return body.setter.map(value -> value.stmnt.map(ignored -> Default.NO).orElse(Default.YES)).orElse(Default.UNDEFINED);
    }

    /**
     * Column of the name identifier, or -1 when the location is synthetic rather than taken from
     * source.
     */
    private int getColumn() {
        return body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(Loc.RealLoc x) {
                return x.column;
            }

            @Override
            public Integer _case(Loc.SyntheticLoc x) {
                return -1;
            }
        });
    }

    /**
     * Line counterpart of getColumn, with the same -1 for a synthetic location.
     */
    private int getLine() {
        return body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(Loc.RealLoc x) {
                return x.line;
            }

            @Override
            public Integer _case(Loc.SyntheticLoc x) {
                return -1;
            }
        });
    }

    public Identifier getName() {
        return this.name;
    }

    public TypeInfo getDefiningType() {
        return this.underlyingField.getFieldInfo().getDefiningType();
    }

    public TypeInfo getType() {
        return this.underlyingField.getFieldInfo().getType();
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    /**
     * value is true for YES and UNDEFINED and false only for NO; encode prints it, and the trigger
     * check in getOldModifiers tests it.
     */
    private enum Default {
        NO(false), YES(true), UNDEFINED(true);

        private final boolean value;

        Default(boolean value) {
            this.value = value;
        }
    }
}
