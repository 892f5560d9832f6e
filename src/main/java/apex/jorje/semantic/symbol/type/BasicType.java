/*
 * Lists the basic categories the semantic layer gives to types, each with an optional XML schema
 * type name and a minimum version fixed at construction through a small private builder. Constants
 * declared without builder arguments get a null XML type and the builder's default minimum
 * version. Most predicate methods classify constants by listing them explicitly. isColumnType
 * instead depends on whether an XML type is present, and canBeCastOrInstanceOf combines several of
 * the other predicates.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.Version;

import javax.xml.namespace.QName;

public enum BasicType {
    /**
     * Each builder() call makes a fresh Builder, so settings never carry over between constants.
     * TIME is the only constant given a minimum version (V154); all others keep Version.MIN.
     */
    INTEGER(builder().setXmlType(new QName("", "int"))), LONG(
            builder().setXmlType(new QName("", "long"))), DOUBLE(builder()
                    .setXmlType(new QName("", "double"))), DECIMAL(builder()
                            .setXmlType(new QName("", "decimal"))), BOOLEAN(
                                    builder().setXmlType(new QName("", "boolean"))), STRING(builder().setXmlType(new QName("", "string"))), VOID, APEX_OBJECT(builder().setXmlType(new QName("", "anyType"))), EXCEPTION(
                                            builder().setXmlType(new QName("", "anyType"))), LIST, SET, MAP, TIME(builder().setXmlType(new QName("", "time")).setMinVersion(Version.V154)), DATE(
builder()
                                                    .setXmlType(new QName("", "date"))), DATE_TIME(builder().setXmlType(new QName("", "dateTime"))), OBJECT(builder().setXmlType(
                                                            new QName("", "anyType"))),
    /**
     * BLOB reports the XML type "base64Binary" and so counts as a column type like any other constant
     * with an XML type.
     */
    ID(builder().setXmlType(new QName("", "ID"))), BLOB(builder().setXmlType(new QName("", "base64Binary"))), NULL, ANNOTATION, SOBJECT(
                                                                    builder().setXmlType(new QName("", "sObject"))
),
    /**
     * These constants, like VOID, LIST, SET, MAP, NULL and ANNOTATION, use the no-argument
     * constructor, so their xmlType is null and isColumnType returns false for them.
     */
    JAVA, CURRENCY, AURA_COMPONENT, VF_COMPONENT, FLOW_INTERVIEW, MODIFIER;

    private final QName xmlType;
    private final Version minVersion;

    /**
     * Delegates with builder defaults: a null XML type and Version.MIN.
     */
    private BasicType() {
        this(builder());
    }

    private BasicType(final Builder builder) {
        minVersion = builder.minVersion;
        xmlType = builder.xmlType;
    }

    private static Builder builder() {
        return new Builder();
    }

    /**
     * Returns null for constants declared without an XML type.
     */
    public QName getXmlType() {
        return xmlType;
    }

    public boolean isIntegerOrLong() {
        return this == INTEGER || this == LONG;
    }

    public boolean isNumber() {
        return this == INTEGER || this == LONG || this == DOUBLE || this == DECIMAL;
    }

    /**
     * OBJECT is listed here even though isReference also returns true for it, so the two
     * predicates overlap. BLOB, CURRENCY and SOBJECT are not listed.
     */
    public boolean isScalarOrVoid() {
        switch (this) {
        case OBJECT:
        case INTEGER:
        case LONG:
        case DOUBLE:
        case DECIMAL:
        case BOOLEAN:
        case STRING:
        case ID:
        case VOID:
        case TIME:
        case DATE:
        case DATE_TIME:
            return true;
        default:
            return false;
        }
    }

    public boolean isApexObject() {
        return this == APEX_OBJECT || this == AURA_COMPONENT || this == VF_COMPONENT || this == FLOW_INTERVIEW;
    }

    public boolean allowsInequality() {
        return isNumber() || isDateOrTime() || this == STRING || this == ID;
    }

    public boolean isDateOrTime() {
        return this == DATE || this == DATE_TIME || this == TIME;
    }

    /**
     * Includes AURA_COMPONENT but not VF_COMPONENT or FLOW_INTERVIEW, so isApexObject and
     * isReference differ for those two.
     */
    public boolean isReference() {
        return this == SOBJECT || this == JAVA || this == LIST || this == SET || this == MAP || this == APEX_OBJECT
                || this == AURA_COMPONENT || this == EXCEPTION || this == OBJECT;
    }

    /**
     * For example, STRING (XML "string") is a column type, and so are APEX_OBJECT, EXCEPTION and
     * OBJECT through "anyType". SOBJECT has the XML type "sObject" but is excluded by name, and
     * LIST is not a column type because it has no XML type.
     */
    public boolean isColumnType() {
        return xmlType != null && this != SOBJECT;
    }

    /**
     * For example, VOID has no XML type, is not a reference and is not NULL, so it returns false.
     * FLOW_INTERVIEW returns false for the same reasons.
     */
    public boolean canBeCastOrInstanceOf() {
        return isReference() || isColumnType() || this == NULL;
    }

    public Version getMinVersion() {
        return minVersion;
    }

    /**
     * Mutable holder used only while the constants are constructed. Its setters return this so
     * calls can be chained.
     */
    private static class Builder {
        private QName xmlType = null;
        private Version minVersion = Version.MIN;

        public Builder() {
        }

        public Builder setXmlType(final QName xmlType) {
            this.xmlType = xmlType;
            return this;
        }

        public Builder setMinVersion(final Version minVersion) {
            this.minVersion = minVersion;
            return this;
        }
    }
}
