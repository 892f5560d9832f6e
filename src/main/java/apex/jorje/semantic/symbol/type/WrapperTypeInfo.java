package apex.jorje.semantic.symbol.type;

/**
 * A standard type that stands for a Java class of the runtime; equivalence with a Java type goes
 * by that class when it is known.
 */
public interface WrapperTypeInfo extends StandardTypeInfo {
    /**
     * May be null, in which case equivalence falls back to the bytecode name.
     */
    Class<?> getJavaType();
}
