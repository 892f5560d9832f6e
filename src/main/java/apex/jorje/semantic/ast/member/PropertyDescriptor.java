package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * The accessor methods of a property, as the property's variable info sees them.
 */
public interface PropertyDescriptor {
    MethodInfo getGetter();

    MethodInfo getSetter();
}
