/*
 * Builds the fields of a reified generic type. It casts the input to a generic type and maps the
 * root declaration's type parameters to the types bound in the reified type. Each field of the
 * root is then wrapped in a ReifiedFieldInfo owned by the reified type, with the field's type
 * converted through that map. The filled table is resolved before it is returned.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.member.variable.ReifiedFieldInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.Map;

/**
 * Builds the field table of a reified generic type from the fields of its root declaration, each
 * seen through the reified type with its type parameters replaced by the bound types.
 */
public class ReifiedFieldsInitializer implements Initializer<FieldTable, TypeInfo> {
    @Override
    public FieldTable get(TypeInfo inputType) {
        final GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);
        // The input must be a generic type with an unreified declaration; when assertions are
        // enabled, a type without one fails here.
        assert type.getUnreifiedType() != null : "using an unreified type for a reified table makes no sense";

        final TypeInfo rootUnreifiedType = type.getRootUnreifiedType();
        // Keys are Equivalence wrappers, so parameters are matched by that equivalence rather than
        // by identity. For Foo<Integer> whose root declares Foo<T>, T maps to Integer, so a root
        // field of type T becomes an Integer field.
        final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> unparameterizedToParameterized =
                ArgumentTypeInfoConverter.getResolutionMap(type, rootUnreifiedType);

        final FieldTable fields = new MultipleFieldTable();
        for (FieldInfo field : rootUnreifiedType.fields().all()) {
            // throwIfError turns an error from adding a field into an exception at once instead of
            // letting it pass unnoticed.
            fields.add(new ReifiedFieldInfo(
                    type,
                    ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, field.getType()),
                    field))
                    .throwIfError();
        }
        // Resolves the table only after every root field has been added.
        return fields.resolve();
    }
}
