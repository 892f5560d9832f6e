/*
 * Holds one name/value pair of an annotation and turns it into a typed raw value that can be
 * emitted to bytecode. The steps run in order: the owning Annotation gets its type, resolve() then
 * looks up the matching property, validation checks the value against the property type, and emit
 * writes the result. Validation stores a Boolean, Integer or String in rawValue and then runs the
 * property's own rules. The MatchBlock constants are the type checks and converters used on
 * AnnotationValue.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.AnnotationParameterContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.Comparator;

public class AnnotationParameter implements AstNode {

    /**
     * The owning annotation; its type decides which properties exist and gives the bytecode name
     * used in emit.
     */
    private final Annotation annotation;
    private final Loc loc;
    private final String name;
    private final AnnotationValue value;

    // property is set by resolve(), rawValue by validation; both are null until then.
    private Object rawValue;
    private AnnotationProperty property;

    public AnnotationParameter(Annotation annotation, Loc loc, String name, AnnotationValue value) {
        this.annotation = annotation;
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Parameters already marked invalid are skipped, and one whose rawValue is set has already
        // passed conversion, so each runs the full check until it succeeds.
        if (!scope.getErrors().isInvalid(this)) {
            if (rawValue == null) {
                validate(new AnnotationParameterContext(this, scope));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The emitted name is the annotation's bytecode name, then "@", then the property name,
        // the same form Modifier uses for "testMethod@seeAllData"; property and rawValue must both
        // be set by now.
        String name = annotation.getType().getBytecodeName() + "@" + property.getName();
        emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(name, rawValue);
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }

    public void validate(AnnotationContext context) {
        // Parameters are checked only under a resolved, valid annotation; the unresolved case is
        // reported once, by Annotation.validate.
        if (!context.getErrors().isInvalid(annotation) && annotation.getType().isResolved()) {
            // A null property means resolve() found no property with this name on the annotation
            // type.
            if (property == null) {
                context.getErrors().markInvalid(
                        this,
                        I18nSupport.getLabel("annotation.property.not.supported", name, annotation.getType()));
                return;
            }
            if (value == null) {
                context.getErrors().markInvalid(
                        this,
                        I18nSupport.getLabel("annotation.property.invalid.value", name, property.getType()));
                return;
            }

            // Only BOOLEAN, INTEGER and STRING properties are converted here; any other type
            // leaves rawValue null but still goes on to the rules.
            switch (property.getType()) {
                case BOOLEAN:
                    // A string passes IS_BOOLEAN only as "true" or "false", ignoring case.
                    if (!value.match(IS_BOOLEAN)) {
                        context.getErrors().markInvalid(
                                this,
                                I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.BOOLEAN));
                        return;
                    }
                    // IS_TRUE uses Boolean.parseBoolean on strings, so "TRUE" gives Boolean.TRUE
                    // and "False" gives Boolean.FALSE.
                    rawValue = value.match(IS_TRUE);
                    break;
                case INTEGER:
                    // "42" passes; "4.2", "abc" and "3000000000", which overflows int, all fail,
                    // and so do the literals true and false.
                    if (!value.match(IS_INTEGER)) {
                        context.getErrors().markInvalid(
                                this,
                                I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.INTEGER));
                        return;
                    }
                    rawValue = value.match(GET_INTEGER);
                    break;
                case STRING:
                    // Only string values pass; the literals true and false are rejected for a
                    // STRING property.
                    if (!value.match(IS_VALID_STRING)) {
                        context.getErrors().markInvalid(
                                this,
                                I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.STRING));
                        return;
                    }
                    rawValue = value.match(GET_STRING);
                    break;
            }

            // Property-specific rules run only after the value has converted to its type.
            property.getRules().validate(context, this);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public AnnotationValue getValue() {
        return value;
    }

    /**
     * The value is computed again from the AnnotationValue rather than read from rawValue, so this
     * works before validation; the assertion needs property to be set.
     */
    public Boolean getBooleanValue() {
        assert property.getType() == apex.jorje.semantic.symbol.type.AnnotationProperty.Type.BOOLEAN;
        return value.match(IS_TRUE);
    }

    public Integer getIntegerValue() {
        assert property.getType() == apex.jorje.semantic.symbol.type.AnnotationProperty.Type.INTEGER;
        return value.match(GET_INTEGER);
    }

    @SfdcCalled
    public String getStringValue() {
        assert property.getType() == apex.jorje.semantic.symbol.type.AnnotationProperty.Type.STRING;
        return value.match(GET_STRING);
    }

    /**
     * getType() must already be set on the annotation; if no property has this name, property
     * stays null and validation reports it.
     */
    public void resolve() {
        this.property = annotation.getType().getProperties().get(name);
    }

    public apex.jorje.semantic.symbol.type.AnnotationProperty getProperty() {
        return property;
    }

    public ModifierOrAnnotationTypeInfo getAnnotationType() {
        return annotation.getType();
    }

    /**
     * AnnotationValue visitor that returns true when the value is "false"
     */
    public static final AnnotationValue.MatchBlock<Boolean> IS_FALSE = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            // Any string other than "true" in any case counts as false, so "yes" makes this return
            // true.
            return !Boolean.parseBoolean(x.value);
        }
    };

    /**
     * AnnotationValue visitor that returns true when the value is "true"
     * <p>
     * A string value of "true" counts as true as well.
     */
    public static final AnnotationValue.MatchBlock<Boolean> IS_TRUE = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            // Only "true" in any case gives true; "yes" or "1" gives false.
            return Boolean.parseBoolean(x.value);
        }
    };

    /**
     * Renders a value as text: the literals become "true" and "false", and strings are returned as
     * written.
     */
    public static final AnnotationValue.MatchBlock<String> GET_VALUE = new AnnotationValue.MatchBlock<String>() {
        @Override
        public String _case(AnnotationValue.TrueAnnotationValue x) {
            return "true";
        }

        @Override
        public String _case(AnnotationValue.FalseAnnotationValue x) {
            return "false";
        }

        @Override
        public String _case(AnnotationValue.StringAnnotationValue x) {
            return x.value;
        }
    };

    /**
     * Compares by resolved property name, not the written name, so both parameters must have been
     * resolved or this throws NullPointerException.
     */
    public static final Comparator<AnnotationParameter> NAME_COMPARATOR =
            (left, right) -> left.property.getName().compareTo(right.property.getName());

    /**
     * Accepts the two literals, or a string that is "true" or "false" in any case; a string such
     * as "yes" fails.
     */
    private static final AnnotationValue.MatchBlock<Boolean> IS_BOOLEAN = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return "true".equalsIgnoreCase(x.value) || "false".equalsIgnoreCase(x.value);
        }
    };

    private static final AnnotationValue.MatchBlock<Boolean> IS_INTEGER = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            // Integer.parseInt throws for empty, non-numeric or out-of-range input, and each of
            // these gives false.
            try {
                Integer.parseInt(x.value);
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
    };

    private static final AnnotationValue.MatchBlock<Boolean> IS_VALID_STRING = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            // A string value with null content is rejected.
            return x.value != null;
        }
    };

    /**
     * Used only after IS_INTEGER has passed; any non-string value throws
     * UnexpectedCodePathException.
     */
    private static final AnnotationValue.MatchBlock<Integer> GET_INTEGER =
            new AnnotationValue.MatchBlockWithDefault<Integer>() {
                @Override
                public Integer _case(AnnotationValue.StringAnnotationValue x) {
                    return Integer.parseInt(x.value);
                }

                @Override
                protected Integer _default(AnnotationValue x) {
                    throw new UnexpectedCodePathException();
                }
            };

    /**
     * Used only after IS_VALID_STRING has passed; any non-string value throws
     * UnexpectedCodePathException.
     */
    private static final AnnotationValue.MatchBlock<String> GET_STRING =
            new AnnotationValue.MatchBlockWithDefault<String>() {
                @Override
                public String _case(AnnotationValue.StringAnnotationValue x) {
                    return x.value;
                }

                @Override
                protected String _default(AnnotationValue x) {
                    throw new UnexpectedCodePathException();
                }
            };
}
