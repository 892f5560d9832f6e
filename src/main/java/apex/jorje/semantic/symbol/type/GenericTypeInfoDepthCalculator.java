/*
 * Measures how deeply type arguments nest. A non-generic argument counts one level, and a generic
 * argument adds one level on top of its own arguments' depth. Sibling arguments combine by taking
 * the maximum, and recursion stops once the running depth reaches GenericTypeInfo.MAX_SIZE.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.List;

class GenericTypeInfoDepthCalculator {
    /**
     * Starts from the type's own arguments, so a type with none gives 0 and Set<Integer> gives 1.
     */
    public static int calculate(TypeInfo type) {
        return calculate(type.getTypeArguments(), 0);
    }

    public static int calculate(List<TypeInfo> types) {
        return calculate(types, 0);
    }

    private static int calculate(List<TypeInfo> types, int startingValue) {
        // if you're starting at or past the max, don't even bother doing any
        // math.
        if (startingValue >= GenericTypeInfo.MAX_SIZE) {
            // Returns MAX_SIZE + 1, which is 6, so a caller comparing with MAX_SIZE sees the limit
            // exceeded without descending further.
            return startingValue + 1;
        }
        final List<Integer> argDepths =
                types.stream()
                        .map(type -> type.accept(new TypeInfoVisitor.Default<Integer>() {
                            @Override
                            protected Integer _default(TypeInfo type) {
                                return startingValue + 1;
                            }

                            @Override
                            public Integer visit(GenericTypeInfo genericType) {
                                // Example: for Set<List<Integer>>, the call starting at 0 finds
                                // List to be generic and calls calculate([Integer], 1). Integer
                                // takes the default branch and gives 2.
                                return GenericTypeInfoDepthCalculator.calculate(genericType.getTypeArguments(), startingValue + 1);
                            }
                        })).collect(MoreIterables.toUnmodifiableList(types.size()));
        // An empty argument list yields 0 rather than startingValue.
        return argDepths.isEmpty() ? 0 : Collections.max(argDepths);
    }
}
