/*
 * Represents a type argument as a resolved type whose Apex name is the given name in lower case
 * and whose bytecode name is that of java.lang.Object, with basic type OBJECT; e.g. create("T")
 * has the Apex name "t" and receives the buildResolved defaults.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class ArgumentTypeInfo extends AbstractTypeInfo {
    // Bytecode name of java.lang.Object
    private static final String BYTECODE_NAME = StringUtil.toBytecodeName(Object.class);

    private ArgumentTypeInfo(final Builder builder) {
        super(builder);
    }

    public static ArgumentTypeInfo create(final String name) {
        return new Builder()
                .setApexName(name.toLowerCase())
                .setBytecodeName(BYTECODE_NAME)
                .setBasicType(BasicType.OBJECT)
                .buildResolved();
    }

    /**
     * Double dispatch: the visitor's overload for ArgumentTypeInfo handles this type.
     */
    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ArgumentTypeInfo> {
        @Override
        public ArgumentTypeInfo build() {
            return new ArgumentTypeInfo(this);
        }
    }
}
