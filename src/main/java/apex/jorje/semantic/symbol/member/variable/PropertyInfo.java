package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.PropertyDescriptor;

/**
 * A property seen as a variable: reads and writes go through its accessors, except inside the
 * accessors themselves, which reach the hidden backing field.
 */
public interface PropertyInfo extends FieldInfo {
    /**
     * The property's accessors; may be null for properties made without a declaration.
     */
    PropertyDescriptor getProperty();

    /**
     * The hidden field that holds the value.
     */
    Field getUnderlyingField();
}
