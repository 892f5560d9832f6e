/*
 * Builds the parent table of a reified generic type. It reads the parents of the root declaration
 * and converts the super type and each immediate interface through the map from type parameters to
 * bound types. A new table is then built from the results. Both conversions use the same map, so a
 * parameter binds to the same type wherever it appears among the parents.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

import com.google.common.base.Equivalence;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the parent table of a reified generic type from the parents of its root declaration,
 * with type parameters replaced by the bound types: Foo&lt;Integer&gt; of Foo&lt;T&gt; implements
 * Bar&lt;T&gt; implements Bar&lt;Integer&gt;.
 */
public class ReifiedParentsInitializer implements Initializer<ParentTable, TypeInfo> {
    @Override
    public ParentTable get(TypeInfo inputType) {
        final GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);
        assert type.getUnreifiedType() != null : "using an unreified type for a reified table makes no sense";

        // The root declaration is the one whose parents name the type parameters, so both the map
        // and the parents come from it.
        final TypeInfo rootUnreifiedType = type.getRootUnreifiedType();
        final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> unparameterizedToParameterized =
                ArgumentTypeInfoConverter.getResolutionMap(type, rootUnreifiedType);
        final ParentTable rootParents = rootUnreifiedType.parents();

        // A root with no super type gives a null super type here. The null check means convertType
        // is never called with null.
        final TypeInfo superType = rootParents.superType() == null
                ? null
                : ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, rootParents.superType());
        // A LinkedHashSet keeps the interfaces in the order the root lists them, and drops any
        // that are equal after conversion.
        final Set<TypeInfo> interfaces = new LinkedHashSet<>();
        for (TypeInfo interfaceType : rootParents.immediateInterfaces()) {
            interfaces.add(ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, interfaceType));
        }
        // Only the immediate interfaces are passed in, so the factory receives the converted super
        // type and the root's direct interfaces.
        return ParentTableFactory.create(superType, interfaces);
    }
}
