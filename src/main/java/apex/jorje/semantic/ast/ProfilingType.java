/*
 * Tags call sites with a profiling category and emits bytecode that records the category along
 * with a descriptor; NONE emits nothing.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.stream.Collectors;

public enum ProfilingType {
    METHOD,
    SOQL,
    SOSL,
    DML,
    NONE;

    public void emit(final Emitter emitter, final MethodCallExpression methodCall) {
        emit(emitter, methodCall.getLoc(), getProfilingName(methodCall));
    }

    /**
     * Pushes the descriptor, then the constant's name, then emits the setProfilingInfo call that
     * follows those two pushes; NONE returns before any push.
     */
    public void emit(final Emitter emitter, final Loc loc, final String descriptor) {
        if (this == NONE) {
            return;
        }

        emitter.push(loc, descriptor);
        emitter.push(loc, name());
        emitter.emit(loc, SystemMethods.setProfilingInfo());
    }

    /**
     * Builds a descriptor such as a.b.Foo.bar(Integer, String) from the bytecode name a/b/Foo,
     * with slashes turned into dots and parameters given by Apex type name; no parameters gives
     * "()".
     */
    private String getProfilingName(final MethodCallExpression methodCall) {
        final MethodInfo method = methodCall.getMethod();
        final String className = method.getDefiningType().getBytecodeName().replace('/', '.');
        final String args =
                methodCall
                        .getInputParameters()
                        .stream()
                        .map(v -> v.getType().getApexName())
                        .collect(Collectors.joining(", ", "(", ")"));

        return className + "." + method.getName() + args;
    }
}
