/*
 * Checks that the emit signatures of all methods on the built-in List, Set and Map types contain
 * no generic type with placeholders, in either return or parameter types. A visitor classifies
 * each type: generic types go through TypeInfoUtil.containsPlaceholders, and argument types and
 * all other types count as not matching.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class EmitSignatureOverrideTest {
    @DataProvider
    Object[][] collectionTypesData() {
        return new Object[][] { { TypeInfos.LIST }, { TypeInfos.SET }, { TypeInfos.MAP } };
    }

    @Test(dataProvider = "collectionTypesData")
    public void testCollectionTypes(TypeInfo type) {
        // Every method of the collection type is checked, covering both its return type and its
        // parameter types.
        for (MethodInfo method : type.methods().all()) {
            MatcherAssert.assertThat(containsArgumentTypeInfo(method.getEmitSignature().getReturnType()), Matchers.is(false));
            MatcherAssert.assertThat(containsArgumentTypeInfo(method.getEmitSignature().getParameterTypes()), Matchers.is(false));
        }
    }

    /**
     * Returns true as soon as any type matches, and false for an empty list.
     */
    private boolean containsArgumentTypeInfo(List<TypeInfo> types) {
        for (final TypeInfo type : types) {
            if (containsArgumentTypeInfo(type)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsArgumentTypeInfo(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return TypeInfoUtil.containsPlaceholders(type);
            }

            // A bare ArgumentTypeInfo reports false; only generic types are inspected for
            // placeholders.
            @Override
            public Boolean visit(ArgumentTypeInfo type) {
                return false;
            }
        }).booleanValue();
    }
}
