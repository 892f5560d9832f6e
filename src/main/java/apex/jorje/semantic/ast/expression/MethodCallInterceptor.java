package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Replaces the emitted code of particular method calls; the first interceptor that accepts a call
 * emits it instead of the normal call path.
 */
interface MethodCallInterceptor {
    /**
     * Answering true means intercept emits the whole call instead.
     */
    boolean shouldIntercept(MethodCallExpression methodCall);

    void intercept(MethodCallExpression methodCall, Emitter emitter);
}
