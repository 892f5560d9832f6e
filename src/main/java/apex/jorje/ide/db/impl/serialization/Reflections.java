package apex.jorje.ide.db.impl.serialization;

import com.google.common.base.CaseFormat;
import com.google.common.primitives.Primitives;
import com.google.common.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.stream.Stream;

/**
 * Reads the plain properties of an object through the getters of the interfaces it implements:
 * a no-argument {@code getX} or {@code isX} that returns a string or a primitive is stored as
 * property {@code x}.
 */
public final class Reflections {
    public static final Reflections INSTANCE = new Reflections();

    private Reflections() { }

    public String getSimpleName(Object object) {
        return object.getClass().getSimpleName();
    }

    public Stream<Method> retrieveRelevantGetters(Object object) {
        // Only interface methods count, inherited interfaces included; a getter declared on the
        // class alone is never read. Requiring abstract drops default and static interface
        // methods.
        return TypeToken.of(object.getClass()).getTypes().interfaces().rawTypes().stream()
                .flatMap(i -> Stream.of(i.getDeclaredMethods()))
                .filter(m -> m.getParameterCount() == 0 && Modifier.isAbstract(m.getModifiers()) && isPlain(m.getReturnType()))
                .filter(m -> m.getName().startsWith("get") || m.getName().startsWith("is"))
                .distinct();
    }

    public String getKey(Method getter) {
        String name = getter.getName();
        // The prefix is cut and the first letter lowered: getLoc gives loc, isGlobal gives global.
        return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, name.substring(name.startsWith("is") ? 2 : 3));
    }

    public Object getValue(Method getter, Object object) {
        try {
            return getter.invoke(object);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // A getter that throws arrives wrapped twice: its exception is the cause of the
            // InvocationTargetException held here.
            throw new IllegalStateException(e);
        }
    }

    private static boolean isPlain(Class<?> type) {
        // Guava counts void as primitive, so it is excluded by hand; wrappers such as Integer are
        // not plain.
        return type == String.class || (type != void.class && Primitives.allPrimitiveTypes().contains(type));
    }
}
