package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.DmlOperation;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * What the host knows about an SObject: the DML it supports, whether it can be edited and whether
 * it is a custom setting or a customizable setup entity. The defaults describe an ordinary
 * editable object that supports every DML operation.
 */
public class SObjectMetadata {
    public enum CustomSettingType {
        LIST, HIERARCHY
    }

    private final Set<DmlOperation> supportedDml;
    private final boolean editable;
    private final boolean customizableSetupEntity;
    private final CustomSettingType customSettingType;
    private final Predicate<String> isLookupField;

    private SObjectMetadata(Builder builder) {
        this.supportedDml = builder.supportedDml;
        this.editable = builder.editable;
        this.customizableSetupEntity = builder.customizableSetupEntity;
        this.customSettingType = builder.customSettingType;
        this.isLookupField = builder.isLookupField;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<DmlOperation> getSupportedDml() {
        return supportedDml;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isCustomizableSetupEntity() {
        return customizableSetupEntity;
    }

    public boolean isCustomSetting() {
        // A non-null setting type is the only thing that makes an object a custom setting; there
        // is no separate flag.
        return customSettingType != null;
    }

    /**
     * Null unless the object is a custom setting.
     */
    public CustomSettingType getCustomSettingType() {
        return customSettingType;
    }

    /**
     * Tells, by field name, whether a field of the object is a lookup.
     */
    public Predicate<String> getIsLookupField() {
        return isLookupField;
    }

    public static class Builder {
        /**
         * By default every DML operation is supported, in a set that callers cannot modify.
         */
        private Set<DmlOperation> supportedDml = Collections.unmodifiableSet(EnumSet.allOf(DmlOperation.class));
        /**
         * Objects are editable unless told otherwise. customizableSetupEntity defaults to false,
         * and customSettingType defaults to null (not a custom setting).
         */
        private boolean editable = true;
        private boolean customizableSetupEntity;
        private CustomSettingType customSettingType;
        /**
         * By default, no field name is treated as a lookup.
         */
        private Predicate<String> isLookupField = Predicates.alwaysFalse();

        private Builder() {
        }

        public Builder setSupportedDml(Set<DmlOperation> supportedDml) {
            // The set is copied so later changes to the caller's set do not leak in. A null
            // argument throws NullPointerException from the HashSet constructor.
            this.supportedDml = Collections.unmodifiableSet(new HashSet<>(supportedDml));
            return this;
        }

        public Builder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public Builder setCustomizableSetupEntity(boolean customizableSetupEntity) {
            this.customizableSetupEntity = customizableSetupEntity;
            return this;
        }

        public Builder setCustomSettingType(CustomSettingType customSettingType) {
            this.customSettingType = customSettingType;
            return this;
        }

        /**
         * The value is stored as given. A null here makes getIsLookupField return null rather than
         * the always-false default.
         */
        public Builder setIsLookupField(Predicate<String> isLookupField) {
            this.isLookupField = isLookupField;
            return this;
        }

        public SObjectMetadata build() {
            return new SObjectMetadata(this);
        }
    }
}
