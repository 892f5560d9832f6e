/*
 * Turns one parsed annotation into a semantic node that keeps its parameters by name, resolves its
 * type and fills in defaults, validates the parameters, and emits the annotation and its
 * parameters to bytecode. The constructor only gathers the written parameters. resolve(Version)
 * must run before validate or emit, because both read getType() directly. The parameters map is
 * shared: resolve adds default-valued entries to it, and validate, emit, traverse and the getters
 * all read from it.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;

public class Annotation extends ModifierOrAnnotation {

    /**
     * The parsed annotation node; it supplies the written name, the location and toString.
     */
    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;

    // Default values are plugged in at the resolution phase.
    private final Map<String, AnnotationParameter> parameters;

    // Set when the annotation is written with a single string parameter. Such an annotation is not reported as
    // unresolved and is not emitted.
    private final boolean canIgnoreIfInvalid;

    /**
     * Keys go into a CaseInsensitiveMap by parameter name; with duplicate keys, the later entry
     * replaces the earlier one.
     */
    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {
        this.astAnnotation = astAnnotation;

        Map<String, AnnotationParameter> parameters = new CaseInsensitiveMap<>();
        boolean canIgnoreIfInvalid = false;
        // The |= sets canIgnoreIfInvalid if any parameter is a bare string; key-value parameters
        // leave the flag as it was.
        for (apex.jorje.data.ast.AnnotationParameter parameter : AstNodeFactory.filterNotNull(astAnnotation.parameters)) {
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // A bare string is expected only as the sole parameter, and it is stored under
                    // the name VALUE, as if written value='...'.
                    assert astAnnotation.parameters.size() == 1;
                    parameters.put(VALUE, new AnnotationParameter(
                            Annotation.this, x.loc, VALUE, AnnotationValue._StringAnnotationValue(x.loc, x.value)));
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {
                    parameters.put(x.key.value, new AnnotationParameter(Annotation.this, x.loc, x.key.value, x.value));
                    return false;
                }
            });
        }
        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Parameters are visited only if the visitor accepts this node, but visitEnd is always
        // called.
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved type has no properties to check against, so the method stops here; a
        // single-string annotation gets no error at all.
        if (!getType().isResolved()) {
            if (!canIgnoreIfInvalid) {
                scope.getErrors().markInvalid(
                        this,
                        I18nSupport.getLabel("invalid.unresolved.annotation", astAnnotation.name.value));
            }
            return;
        }

        // Each parameter validates itself first, so its own errors are recorded before the
        // missing-property check below.
        for (AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // Every required property without an entry in parameters gets its own error, so a missing
        // property with a default already has an entry and gets no error here.
        Predicate<AnnotationProperty> missingProperty = property -> !parameters.containsKey(property.getName());
        Predicate<AnnotationProperty> isRequired = AnnotationProperty::isRequired;

        getType().getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(isRequired))
                .forEach(property -> scope.getErrors().markInvalid(
                        this,
                        I18nSupport.getLabel("annotation.property.missing", property.getName())));

        // Any parameter errors are passed up so the annotation itself counts as invalid.
        if (scope.getErrors().isInvalid(parameters.values())) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A single-string annotation is never emitted, even when its type resolved.
        if (getType().isBytecodeVisible() && !canIgnoreIfInvalid) {
            emitter.getAnnotationVisitor()
                    .get()
                    .getAnnotationVisitor()
                    .visit(getType().getBytecodeName(), true);
            // Parameters are emitted sorted by property name, so the output order doesn't depend
            // on map order; every parameter needs its property set, since NAME_COMPARATOR reads
            // it.
            parameters.values().stream().sorted(AnnotationParameter.NAME_COMPARATOR).forEach(p -> p.emit(emitter));
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Loc getLoc() {
        return astAnnotation.loc;
    }

    /**
     * Resolves the annotation type (an unresolved annotation type if the name is not a known annotation) and adds
     * {@link AnnotationParameter} instances for missing properties that have a default value.
     */
    public void resolve(final Version version) {
        // A second call returns here, so defaults are never added twice.
        if (getType() != null) {
            return;
        }

        // The written name is looked up in the standard annotation table; an unknown name gets the
        // unresolved annotation type instead.
        ModifierOrAnnotationTypeInfo standardTypeInfo = TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.value);
        if (standardTypeInfo != null) {
            setType(standardTypeInfo);
        } else {
            setType(UnresolvedTypeInfoFactory.getAnnotation());
        }

        Predicate<AnnotationProperty> missingProperty = property -> !parameters.containsKey(property.getName());

        // Only properties with a default can be filled; required properties without one are left
        // for validate to report.
        Predicate<AnnotationProperty> isDefault = property -> property.getDefaultValue() != null;

        getType().getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(isDefault))
                .forEach(property -> {
                    // The default for the given version is turned into a string value, so a
                    // default that renders as true becomes the string "true", which the BOOLEAN
                    // check in AnnotationParameter still accepts.
                    AnnotationParameter parameter = new AnnotationParameter(
                            Annotation.this,
                            Loc._SyntheticLoc(),
                            property.getName(),
                            AnnotationValue._StringAnnotationValue(
                                    Loc._SyntheticLoc(),
                                    property.getDefaultValue().get(version).toString()));

                    parameters.put(property.getName(), parameter);
                });
    }

    @Override
    public String toString() {
        return astAnnotation.toString();
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * The result is the map's values view, so after resolve it also holds the default-valued
     * parameters.
     */
    public Collection<AnnotationParameter> getParameters() {
        return parameters.values();
    }

    /**
     * Placeholder for the "value" property of an annotation.
     */
    public static final String VALUE = "value";
}
