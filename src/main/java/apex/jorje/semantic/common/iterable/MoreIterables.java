package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Utility class with operations for iterables, and stream collectors.
 */
public final class MoreIterables {
    private MoreIterables() {
    }

    /**
     * True if no element matches; an empty iterable gives true.
     */
    public static <T> boolean ensureNone(Iterable<T> iterable, Predicate<? super T> predicate) {
        return !ensureAny(iterable, predicate);
    }

    /**
     * True if some element matches; stops at the first match.
     */
    public static <T> boolean ensureAny(Iterable<T> iterable, Predicate<? super T> predicate) {
        for (T element : iterable) {
            if (predicate.test(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A modifiable set of the elements, in argument order.
     */
    @SafeVarargs
    public static <T> Set<T> linkedHashSet(T... elements) {
        // Duplicates collapse and keep the position of their first occurrence.
        return Sets.newLinkedHashSet(Arrays.asList(elements));
    }

    /**
     * The super type, when there is one, then the immediate interfaces.
     */
    public static Iterable<TypeInfo> parentTypes(TypeInfo type) {
        final ParentTable parents = type.parents();
        final ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        // ImmutableList.Builder throws on null, so a missing super type has to be left out.
        if (parents.superType() != null) {
            builder.add(parents.superType());
        }
        return builder.addAll(parents.immediateInterfaces()).build();
    }

    /**
     * The return type, then each parameter type in order.
     */
    public static Iterable<TypeInfo> methodTypes(MethodInfo method) {
        // Nothing here is filtered, so a null return type or parameter type makes the builder
        // throw.
        return ImmutableList.<TypeInfo>builder()
                .add(method.getReturnType())
                .addAll(method.getParameterTypes())
                .build();
    }

    /**
     * Drops null elements and transforms the rest, into an unmodifiable list.
     */
    public static <T, R> List<R> filterNullTransform(Iterable<T> iterable, Function<? super T, R> function) {
        final List<R> result = new ArrayList<>();
        for (T element : iterable) {
            if (element != null) {
                // Only null inputs are dropped; a null returned by the function is kept.
                result.add(function.apply(element));
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Joins the elements' strings with the given collector, such as {@code Collectors.joining(",")}.
     */
    public static String toString(Iterable<?> iterable, Collector<CharSequence, ?, String> collector) {
        // The stream is sequential, so elements are joined in iteration order.
        return toString(StreamSupport.stream(iterable.spliterator(), false), collector);
    }

    /**
     * Like the Iterable form; the iterator is used up.
     */
    public static String toString(Iterator<?> iterator, Collector<CharSequence, ?, String> collector) {
        return toString(
                StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false),
                collector);
    }

    private static String toString(Stream<?> stream, Collector<CharSequence, ?, String> collector) {
        // String.valueOf turns a null element into "null" instead of throwing.
        return stream.map(String::valueOf).collect(collector);
    }

    public static <T> Collector<T, ?, List<T>> toUnmodifiableList() {
        // Collectors.toList makes no promise about the list type, so the result is wrapped to make
        // it read-only for callers.
        return Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList);
    }

    /**
     * Like {@link #toUnmodifiableList()}, with the list sized for the expected element count.
     */
    public static <T> Collector<T, ?, List<T>> toUnmodifiableList(int expectedSize) {
        // The size only presizes the list, and more or fewer elements are fine; a negative size
        // throws when collecting starts.
        return Collectors.collectingAndThen(
                Collectors.toCollection(() -> new ArrayList<>(expectedSize)),
                Collections::unmodifiableList);
    }

    /**
     * Collects into an unmodifiable set that keeps the first-seen order; duplicates collapse.
     */
    public static <T> Collector<T, ?, Set<T>> toUnmodifiableOrderedSet(int expectedSize) {
        // Guava sizes the set so it does not rehash up to that many elements; a negative size
        // throws.
        return Collectors.collectingAndThen(
                Collectors.toCollection(() -> Sets.<T>newLinkedHashSetWithExpectedSize(expectedSize)),
                Collections::unmodifiableSet);
    }
}
