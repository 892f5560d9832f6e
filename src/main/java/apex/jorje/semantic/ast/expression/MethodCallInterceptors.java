/*
 * Special-case emitters for method calls: each decides in shouldIntercept whether it owns a call
 * and then emits the whole call in intercept in place of the normal dispatch. AddError and
 * GetQueryLocator load the receiver through the call's emitReferenceExpression, push their
 * arguments, call a fixed runtime helper and end with finishCall. IsFuture instead pushes the
 * target's defining type, its name, the Future annotation's limits and delay, a list of argument
 * values and a list of parameter type names, and then calls System scheduleFuture. Every check
 * reads the method resolved during validation, so only validated calls can be intercepted.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;

import org.objectweb.asm.Opcodes;

import java.util.List;

interface MethodCallInterceptors {
    class AddError implements MethodCallInterceptor {
        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            MethodInfo method = methodCall.getMethod();
            // Name matching here is case-sensitive, unlike the debug check in
            // MethodCallExpression.emit.
            return method.getGenerated() == Generated.BUILT_IN &&
                    method.getName().equals("addError");
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            ReferenceExpression reference = methodCall.getReferenceExpression();

            // Turning off emitLast on every context loads the object that addError is called on
            // without emitting the trailing method name.
            for (VariableVisitor.Context context : reference.getContexts()) {
                // prevent method name from being emitted
                context.emitLast = false;
            }

            methodCall.emitReferenceExpression(emitter);

            // push null in place of a target when the reference alone leaves none
            if (reference.getVariables().isEmpty()
                    || (reference.getDottedExpression().isNoop()
                    && reference.getVariables().size() == 1)) {
                emitter.emit(methodCall.getLoc(), Opcodes.ACONST_NULL);
            }

            List<Expression> inputParameters = methodCall.getInputParameters();
            // The first argument is always emitted, so the call must have at least one argument.
            inputParameters.get(0).emit(emitter);

            // Whether the argument's type counts as an exception depends on the emitter's version;
            // exceptions are passed as their message text.
            if (ExceptionTypeInfoUtil.isException(emitter.getVersion(), inputParameters.get(0).getType())) {
                // for exceptions, get message and pass it to addError
                emitter.emit(methodCall.getLoc(), ExceptionMethods.getMessage());
            }

            // Exactly two arguments select the two-parameter helper; any other count uses the
            // one-parameter helper and emits only the first argument.
            if (inputParameters.size() == 2) {
                inputParameters.get(1).emit(emitter);
                // call 2 param
                emitter.emit(methodCall.getLoc(), SObjectMethods.addErrorTwo());
            } else {
                // call 1 param
                emitter.emit(methodCall.getLoc(), SObjectMethods.addErrorOne());
            }

            methodCall.finishCall(emitter);
        }
    }

    class GetQueryLocator implements MethodCallInterceptor {
        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            MethodInfo method = methodCall.getMethod();
            // All four must hold: the name is exactly getQueryLocator, one declared parameter,
            // defined on Database, and the actual argument is a SOQL expression written in place,
            // so a query passed as a string variable is not intercepted.
            return method.getName().equals("getQueryLocator") &&
                    method.getParameters().size() == 1 &&
                    TypeInfoEquivalence.isEquivalent(method.getDefiningType(), InternalTypeInfos.DATABASE) &&
                    methodCall.getInputParameters().get(0) instanceof SoqlExpression;
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            List<Expression> inputParameters = methodCall.getInputParameters();
            MethodInfo method = methodCall.getMethod();
            SoqlExpression soqlExpression = (SoqlExpression) inputParameters.get(0);
            // load the reference to prepare for method call
            methodCall.emitReferenceExpression(emitter);

            // Only the SOQL expression's bind expression is emitted, and it goes to the string-map
            // helper in place of the query argument itself.
            soqlExpression.getBindExpression().emit(emitter);
            // call getQueryLocatorWithStringMap with the bind expression
            method.getProfilingType().emit(emitter, methodCall);
            emitter.emit(methodCall.getLoc(), DatabaseMethods.getQueryLocatorWithStringMap());

            methodCall.finishCall(emitter);
        }
    }

    class IsFuture implements MethodCallInterceptor {
        /**
         * Builds a new object list and adds each argument after converting it to the emit
         * signature's type; the DUP before each add keeps one list reference on the stack, since
         * each add takes the list and the value.
         */
        private void emitParameterValues(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();
            emitter.emitType(methodCall.getLoc(), Opcodes.NEW, ReifiedTypeInfos.OBJECT_LIST);
            emitter.emit(methodCall.getLoc(), Opcodes.DUP);
            emitter.emit(methodCall.getLoc(), ObjectMethods.constructor(ReifiedTypeInfos.OBJECT_LIST));

            for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(methodCall.getInputParameters(), method.getEmitSignature().getParameterTypes())) {
                emitter.emit(methodCall.getLoc(), Opcodes.DUP);
                pair.left.emit(emitter);
                TypeConversion.emit(methodCall.getLoc(), emitter, pair.left.getType(), pair.right);
                emitter.emit(methodCall.getLoc(), ListMethods.addNoReturn(ReifiedTypeInfos.OBJECT_LIST));
            }
        }

        /**
         * Same list pattern as emitParameterValues, but each element is the Apex name string of a
         * declared parameter type, so both lists line up by position.
         */
        private void emitParameterTypes(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();
            emitter.emitType(methodCall.getLoc(), Opcodes.NEW, ReifiedTypeInfos.OBJECT_LIST);
            emitter.emit(methodCall.getLoc(), Opcodes.DUP);
            emitter.emit(methodCall.getLoc(), ObjectMethods.constructor(ReifiedTypeInfos.OBJECT_LIST));

            for (Parameter parameter : method.getParameters()) {
                emitter.emit(methodCall.getLoc(), Opcodes.DUP);
                emitter.push(methodCall.getLoc(), parameter.getType().getApexName());
                emitter.emit(methodCall.getLoc(), ListMethods.addNoReturn(ReifiedTypeInfos.OBJECT_LIST));
            }
        }

        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            MethodInfo method = methodCall.getMethod();
            // Any method carrying the Future annotation is intercepted, whatever its name.
            return method.getModifiers().has(AnnotationTypeInfos.FUTURE);
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();
            // Pushes, in order, the defining type's bytecode name, the method name, the limits
            // string or null, and the boxed delay (0 when absent), followed by the values list and
            // the type-name list. Unlike the other interceptors it neither loads a receiver nor
            // calls finishCall.
            emitter.push(methodCall.getLoc(), method.getDefiningType().getBytecodeName());
            emitter.push(methodCall.getLoc(), method.getName());
            AnnotationParameter limit = method.getModifiers().get(AnnotationTypeInfos.FUTURE).getParameter("limits");
            emitter.push(methodCall.getLoc(), limit == null ? null : limit.getStringValue());
            AnnotationParameter delay = method.getModifiers().get(AnnotationTypeInfos.FUTURE).getParameter("delay");
            emitter.push(methodCall.getLoc(), delay == null ? 0 : delay.getIntegerValue());
            emitter.box(TypeInfos.INTEGER);
            emitParameterValues(methodCall, emitter);
            emitParameterTypes(methodCall, emitter);
            emitter.emit(methodCall.getLoc(), SystemMethods.scheduleFuture());
        }
    }
}
