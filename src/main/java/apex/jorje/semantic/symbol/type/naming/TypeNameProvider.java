package apex.jorje.semantic.symbol.type.naming;

/**
 * The three names of a type: as written in Apex, as a JVM internal name, and as a JVM descriptor.
 */
public interface TypeNameProvider {
    String getApexName();

    /**
     * Slash-separated, with $ before inner types, e.g. ns/Foo$Bar.
     */
    String getBytecodeName();

    String getTypeSignature();
}
