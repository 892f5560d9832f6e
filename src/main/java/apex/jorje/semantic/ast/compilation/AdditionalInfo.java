/*
 * Builds a synthetic AST node that records extra metadata about a compiled Apex type in the class
 * file it is emitted into. Its Builder collects the defining type, the inner compilations and the
 * properties. validate checks generic-type support and parent visibility. emit turns the
 * properties into a gzip-compressed, Base64-encoded string and hands the rest to
 * AdditionalInfoEmit. That helper writes each piece of data as a private static final String field
 * with a constant value, skips any piece that is empty, and adds a runtime-visible annotation
 * carrying the package id and sharing type when either is present. Lists are sorted before joining
 * so the output does not depend on declaration order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.iterator.BitSetIterator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.apache.axis.encoding.Base64;

import shaded.org.objectweb.asm.AnnotationVisitor;
import shaded.org.objectweb.asm.Opcodes;

/**
 * This class outputs type data into type specific fields and an additional type annotation.
 */
class AdditionalInfo implements AstNode {
    /**
     * Names of the fields that AdditionalInfoEmit.write adds to the class file.
     */
    static final String INNER_TYPES = "__sfdcInnerTypes";
    static final String PROPERTIES = "__sfdcProperties";
    static final String PARAMETERIZED_TYPES = "__sfdcParameterizedTypes";
    static final String ADDITIONAL_CODE_LOCATIONS = "_sfdcAdditionalCodeLocations";
    static final String SUPPRESSED_CODE_LOCATIONS = "_sfdcSuppressedCodeLocations";
    /**
     * Every metadata field is private, static and final so that its value can be carried as a
     * constant.
     */
    static final int MODIFIERS = Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL;
    /**
     * Keys used in the additional-type annotation built by emitAdditionalAnnotation.
     */
    static final String ALL_PACKAGE_ID = "pacAllPackageId";
    static final String WITH_SHARING_TYPE = "withSharingType";

    private final TypeInfo type;
    private final List<Compilation> innerTypes;
    private final List<Property> properties;

    private AdditionalInfo(Builder builder) {
        this.type = builder.definingType;
        this.properties = builder.properties;
        this.innerTypes = builder.innerTypes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The node has no children to visit, so traversal does nothing.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {

    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Reports a generic defining type when the access evaluator's parameterized-type setting
        // and the code unit details do not allow type parameters.
        if (GenericTypeInfoUtil.isGenericType(type)
                && !GenericTypeInfoUtil.typeParametersAllowed(symbols.getAccessEvaluator()
                .hasApexParameterizedTypes(), type.getCodeUnitDetails())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.parameters.not.supported"));
        }
        // When the parents ask for super visibility checks, every parent type is checked;
        // otherwise only the interfaces the type implements directly are checked. Each type that
        // is not visible adds its own error.
        final Iterable<TypeInfo> thingsToCheckVisibilityFor =
                type.parents().checkSuperVisibility()
                        ? MoreIterables.parentTypes(type)
                        : type.parents().immediateInterfaces();
        for (TypeInfo parentInterface : thingsToCheckVisibilityFor) {
            if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), type, parentInterface, scope.isTestMethod())) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", parentInterface));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Encoding happens before the emit helper is built. A properties string that is empty or
        // too large therefore arrives as null, and the properties field is skipped.
        String propertiesEncoding = encode(emitter, createPropertiesString());
        new AdditionalInfoEmit(this, propertiesEncoding, emitter).emit(emitter);
    }

    @Override
    public TypeInfo getDefiningType() {
        return type;
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }

    /**
     * Serializes the string as a Java object, gzips it and Base64-encodes the bytes. Returns null
     * for null or empty input, for any IOException, and when the encoded text reaches 65536
     * characters; the last two cases also mark the code unit invalid.
     */
    private String encode(Emitter emitter, String value) {
        try {
            if (Strings.isNullOrEmpty(value)) {
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
            ObjectOutputStream objectInputStream = new ObjectOutputStream(gzipStream);
            objectInputStream.writeObject(value);
            // Closing the object stream also closes and finishes the gzip stream, so the gzip
            // trailer is written before the bytes are read.
            objectInputStream.close();
            byte[] bytes = stream.toByteArray();
            // JDK 16 and later write 255 as the gzip header's OS byte; 0 keeps the encoding the same
            // on every JDK.
            bytes[9] = 0;

            String base64Str = Base64.encode(bytes);
            // Base64 produces four characters per three bytes, so about 49152 compressed bytes
            // already reach this limit.
            if (base64Str.length() >= 65536) { // 64KB
                emitter.getCodeUnit().getErrors().markInvalid(this, I18nSupport.getLabel("invalid.metadata.too.large"));
                return null;
            }

            return Base64.encode(bytes);
        } catch (IOException x) {
            emitter.getCodeUnit().getErrors().markInvalid(this, I18nSupport.getLabel("unexpected.error",
                    x.getMessage()));
            return null;
        }
    }

    private String createPropertiesString() {
        // Returns null rather than an empty string so that write skips the field.
        if (properties.isEmpty()) {
            return null;
        }

        // Sorting by property name keeps the joined string the same whatever order the properties
        // were declared in.
        return properties.stream()
                .map(Property::getInfo)
                .sorted(PropertyInfo.NAME_COMPARATOR)
                .map(PropertyInfo::encode)
                .collect(Collectors.joining(","));
    }

    /**
     * Both lists default to empty, so parts that are never set emit nothing. The defining type has
     * no default; build asserts it, which takes effect only when assertions are enabled.
     */
    public static class Builder {
        private List<Compilation> innerTypes = Collections.emptyList();
        private List<Property> properties = Collections.emptyList();
        private TypeInfo definingType;

        private Builder() {

        }

        public AdditionalInfo build() {
            assert definingType != null : "defining type was not set for additional info";
            return new AdditionalInfo(this);
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setInnerTypes(List<Compilation> innerTypes) {
            this.innerTypes = innerTypes;
            return this;
        }

        public Builder setProperties(List<Property> properties) {
            this.properties = properties;
            return this;
        }

    }

    /**
     * Holds everything one emit needs, captured at construction: the encoded properties, the type,
     * its inner compilations, the package id, the resolved sharing type and the type context on
     * top of the emitter's type stack.
     */
    private static class AdditionalInfoEmit implements Emit {
        private final String propertiesEncoding;
        private final TypeInfo type;
        private final List<Compilation> innerTypes;
        private final String allPackageId;
        private final SharingType sharingType;
        private final TypeStack.TypeContext context;

        public AdditionalInfoEmit(AdditionalInfo info, String propertiesEncoding, Emitter emitter) {
            this.propertiesEncoding = propertiesEncoding;
            // All writes go to this context's class writer, so the helper has to be built while
            // the defining type's context is on top of the stack.
            this.context = emitter.getTypeStack().peek();
            this.type = info.type;
            this.innerTypes = info.innerTypes;
            this.allPackageId = type.getCodeUnitDetails().getSource().getAllPackageId();
            this.sharingType = SharingTypeCalculator.get().resolve(type);
        }
        @Override
        public void emit(Emitter emitter) {
            // Each step below writes nothing when its data is empty or null.
            write(PROPERTIES, propertiesEncoding);

            // Parameterized interface data is written only for classes.
            if (type.getUnitType() == UnitType.CLASS) {
                emitGenericTypes();
            }

            emitInnerTypes();
            emitBitSet(ADDITIONAL_CODE_LOCATIONS, context.getAdditionalCodeLocations());
            emitBitSet(SUPPRESSED_CODE_LOCATIONS, context.getSuppressedCodeLocations());
            emitAdditionalAnnotation();

        }

        private void emitGenericTypes() {
            // Only immediate interfaces are checked, so a generic interface reached only through a
            // parent type does not by itself cause the field to be written.
            boolean hasGenericType = type.parents().immediateInterfaces().stream()
                    .anyMatch(GenericTypeInfoUtil::isGenericType);
            // don't write out the field if we don't need it
            if (!hasGenericType) {
                return;
            }

            // Sort the types by name so that the order is stable
            List<TypeInfo> interfaces = type.parents().immediateInterfaces().stream()
                    .sorted((t1, t2) -> {
                        return t1.getBytecodeName().compareTo(t2.getBytecodeName());
                    })
                    .collect(MoreIterables.toUnmodifiableList(type.parents().immediateInterfaces().size()));
            // Example with bytecode names: interfaces A and generic B with arguments X and Y give
            // the value A@,B@X:Y. A non-generic interface keeps the @ with nothing after it.
            String value = interfaces.stream()
                    .map(interfaceType -> interfaceType.accept(new TypeInfoVisitor.Default<String>() {
                        @Override
                        protected String _default(TypeInfo type) {
                            return type.getBytecodeName() + "@";
                        }

                        @Override
                        public String visit(GenericTypeInfo type) {
                            String arguments = type.getTypeArguments()
                                    .stream()
                                    .map(TypeInfo.TO_BYTECODE_NAME)
                                    .collect(Collectors.joining(":"));
                            return type.getUnreifiedType().getBytecodeName() + "@" + arguments;
                        }
                    }))
                    .collect(Collectors.joining(","));

            write(PARAMETERIZED_TYPES, value);
        }

        private void emitInnerTypes() {
            if (innerTypes.isEmpty()) {
                return;
            }

            // Example: enclosing type Outer with inner types Outer.Zed and Outer.Alpha gives the
            // value Alpha,Zed. The assertion checks that each inner name carries the enclosing
            // prefix, and the substring drops that prefix and its dot.
            int enclosingTypeNameLength = type.getApexName().length();
            String value = innerTypes.stream()
                    .map(input -> {
                        assert input.getOutput().getType().getApexName()
                                .startsWith(type.getApexName() + ".");
                        // +1 to get off the dot
                        return input.getOutput().getType().getApexName().substring(enclosingTypeNameLength + 1);
                    })
                    .sorted()
                    .collect(Collectors.joining(","));

            write(INNER_TYPES, value);
        }

        private void emitAdditionalAnnotation() {
            // A HashMap gives no fixed order, so the two annotation values may be visited in
            // either order.
            Map<String, String> params = new HashMap<>();
            if (allPackageId != null) {
                params.put(ALL_PACKAGE_ID, allPackageId);
            }
            // INHERIT and null are both left out, so only an explicit sharing type is recorded.
            if (sharingType != null
                    && sharingType != SharingType.INHERIT) {
                params.put(WITH_SHARING_TYPE, sharingType.name());
            }
            if (!params.isEmpty()) {
                // The true flag makes the annotation visible at runtime.
                AnnotationVisitor av = context.getClassWriter()
                        .visitAnnotation(InternalTypeInfos.SFDC_ADDITIONAL_TYPE.getTypeSignature(), true);
                for (Map.Entry<String, String> param  : params.entrySet()) {
                    av.visit(param.getKey(), param.getValue());
                }
                av.visitEnd();
            }

        }

        private void emitBitSet(String name, BitSet bitSet) {
            // An empty bit set produces no field.
            if (bitSet.isEmpty()) {
                return;
            }

            String value = MoreIterables.toString(new BitSetIterator(bitSet), Collectors.joining(","));
            write(name, value);
        }

        private void write(String field, String value) {
            // Every skipped case upstream reaches this point as null, so no field is created for
            // it.
            if (value == null) {
                return;
            }
            // The value is passed as the field's constant, typed String, with no generic
            // signature.
            context.getClassWriter()
                    .visitField(MODIFIERS, field, TypeInfos.STRING.getTypeSignature(), null, value)
                    .visitEnd();
        }

    }

}
