package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;

/**
 * Splits members into variables (locals, fields, properties) and methods.
 */
public interface MemberVisitor<T> {
    /**
     * Fields, properties and locals all arrive here; use getMemberType to tell them apart.
     */
    T visit(Variable variable);

    T visit(MethodInfo method);
}
