package apex.jorje.semantic.common.iterable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.ObjectArrays;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

/**
 * Utility class with operations for lists.
 *
 */
public final class MoreLists {

    private MoreLists() {
        // Hidden constructor.
    }

    /**
     * Creates a new List which will iterate over all the elements in elem and
     * rest.
     *
     * @param elem the head of the resulting list
     * @param rest the rest of the resulting list
     * @return the resulting list
     */
    public static <T> List<T> concat(T elem, List<T> rest) {
        // The result is an immutable copy, so later changes to rest are not seen.
        return ImmutableList.<T>builder().add(elem).addAll(rest).build();
    }

    /**
     * Creates a new array which will iterate over all the elements in elem and
     * rest.
     *
     * @param <T> the generic type of the array.
     * @param elem the head of the resulting array
     * @param rest the rest of the resulting array
     * @param klass Class for the type to use.
     * @return a new array containing elem and all of rest
     */
    public static <T> T[] concat(T elem, T[] rest, Class<T> klass) {
        // Using klass rather than the runtime type of rest lets the result hold elem even when it
        // is not an instance of the element type of rest; with rest of length 2 the array has
        // length 3.
        T[] array = ObjectArrays.newArray(klass, rest.length + 1);
        array[0] = elem;
        System.arraycopy(rest, 0, array, 1, rest.length);
        return array;
    }

    /**
     * Convert flat array into 2 dimensional array.
     *
     * @param data the array to convert.
     * @param klass Class for the type to use.
     * @return the 2-dimensional conversion of data.
     */
    public static <T> T[][] expand(T[] data, Class<T> klass) {
        // Builds a data.length by 1 array, so each element becomes its own single-item row, e.g.
        // {5, 6} becomes {{5}, {6}}.
        final T[][] array = (T[][]) Array.newInstance(klass, data.length, 1);
        for (int i = 0; i < data.length; i++) {
            array[i][0] = data[i];
        }
        return array;
    }

    /**
    * Convert multiple collections into a single 2d array.
    *
    * @param <T> the generic type of the array.
    * @param klass Class for the type to use.
    * @param data the data to convert.
    * @return the 2-dimensional conversion of data.
    */
    @SafeVarargs
    public static <T> T[][] to2dArray(Class<T> klass, Collection<? extends T>... data) {
        // The collections are flattened in argument order before expanding, so each element of
        // every collection becomes one row.
        return expand(Iterables.toArray(Iterables.concat(data), klass), klass);
    }
}
