/*
 * Checks a resolved Apex type for rule violations and records each problem as an error instead of
 * throwing. Visitors call its static methods after type resolution. The checks cover: methods
 * sharing a single-use annotation, duplicate remote actions, test setup mixed with seeAllData,
 * instance methods clashing with visible static methods in supertypes, and interface methods that
 * are missing, have unassignable returns, or are not visible. Errors go to the SymbolScope's
 * Errors or to the AnnotationContext. The interface check also links each found implementation to
 * its interface method.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state; every method is static and works only on its arguments.
 */
public class PostTypeResolveVisitorUtil {
    /**
     * Counts the defining type's methods for six annotations and marks the compilation invalid
     * once for each annotation used more than once. It also rejects remote actions that share a
     * name and parameter count, so foo(String) and foo(Integer) collide because both are keyed as
     * foo with size 1.
     */
    static void validateOneAnnotationPerType(Compilation node, SymbolScope scope) {
        // Seeding every tracked annotation with zero limits counting to these six and keeps
        // entry.getValue() + 1 from unboxing a null.
        final Map<StandardAnnotationTypeInfo, Integer> map = new HashMap<>();
        map.put(AnnotationTypeInfos.HTTP_DELETE, 0);
        map.put(AnnotationTypeInfos.HTTP_GET, 0);
        map.put(AnnotationTypeInfos.HTTP_PATCH, 0);
        map.put(AnnotationTypeInfos.HTTP_POST, 0);
        map.put(AnnotationTypeInfos.HTTP_PUT, 0);
        map.put(AnnotationTypeInfos.INVOCABLE_METHOD, 0);
        Multimap<String, Integer> remoteActions = HashMultimap.create();

        for (MethodInfo methodInfo : node.getDefiningType().methods().all()) {
            for (Map.Entry<StandardAnnotationTypeInfo, Integer> entry : map.entrySet()) {
                if (methodInfo.getModifiers().has(entry.getKey())) {
                    // Replacing the value of a key already in the HashMap is not a structural
                    // change, so iterating its entrySet continues without a
                    // ConcurrentModificationException.
                    map.put(entry.getKey(), entry.getValue() + 1);
                }
            }

            // validate remote action methods
            if (methodInfo.getModifiers().has(AnnotationTypeInfos.REMOTE_ACTION)) {
                // The HashMultimap holds each name and size pair once, so every repeat after the
                // first records its own error; three matching methods give two errors.
                if (remoteActions.containsEntry(methodInfo.getName(), methodInfo.getParameters().size())) {
                    scope.getErrors().markInvalid(node, I18nSupport.getLabel("duplicate.remote.action.methods"));
                } else {
                    remoteActions.put(methodInfo.getName(), methodInfo.getParameters().size());
                }
            }
        }

        for (Map.Entry<StandardAnnotationTypeInfo, Integer> entry : map.entrySet()) {
            // A single error is raised per annotation whatever the excess, so three HttpGet
            // methods still produce one message.
            if (entry.getValue() > 1) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.multiple.methods.with.modifier",
                                entry.getKey()));
            }
        }
    }

    /**
     * Both flags accumulate across all non-constructor methods, so the error fires even when
     * seeAllData and TestSetup sit on different methods. After the method loop, a class-level
     * seeAllData combined with any TestSetup method gets its own message.
     */
    static void validateTestSetupClass(AnnotationContext context, UserClass node) {
        boolean methodHasTestSetup = false;
        boolean methodHasSeeAllData = false;

        for (MethodInfo method : Collections2.filter(node.getDefiningType().methods().all(),
                        Predicates.not(MethodTable.CONSTRUCTORS_ONLY))) {
            // The compound OR keeps the flag true once any earlier method had seeAllData set.
            methodHasSeeAllData |= hasSeeAllData(method.getModifiers());

            if (method.getModifiers().some(AnnotationTypeInfos.TEST_SETUP)) {
                methodHasTestSetup = true;
            }

            // Checking after each method stops at the first point where both flags hold; the
            // return also skips the class-level check, so at most one of the two errors is added.
            if (methodHasSeeAllData && methodHasTestSetup) {
                context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.see.all.data"));
                return;
            }
        }

        // seeAllData on the directly enclosing type counts too; types further out are not
        // examined.
        final boolean classHasSeeAllData = hasSeeAllData(node.getDefiningType().getModifiers()) ||
                (node.getDefiningType().getEnclosingType() != null &&
                        hasSeeAllData(node.getDefiningType().getEnclosingType().getModifiers()));

        if (classHasSeeAllData && methodHasTestSetup) {
            context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.defining.type.see.all.data"));
        }
    }

    /**
     * Returns true only when an IsTest annotation is present and its seeAllData parameter has a
     * non-null value that reads as true; an absent annotation or a null value gives false.
     */
    static boolean hasSeeAllData(ModifierGroup modifiers) {
        if (modifiers.has(AnnotationTypeInfos.IS_TEST)) {
            final AnnotationParameter isTestParam = modifiers.get(AnnotationTypeInfos.IS_TEST).getParameter("seeAllData");
            if (isTestParam.getValue() != null) {
                return isTestParam.getBooleanValue();
            }
        }
        return false;
    }

    /**
     * For each instance method, walks the supertypes looking for a static method with an
     * approximately matching signature under this node's version. Lookup errors are recorded and
     * end the search for that method. A static match that is visible from this type is reported as
     * an illegal override.
     */
    static void validateNoStaticMethodClashes(UserClass node, SymbolScope scope) {
        Version version = VersionUtil.get(node);

        // Require that instance methods do not clash with static methods in a super type
        for (MethodInfo method : node.getDefiningType().methods().instance()) {
            for (TypeInfo current : new SuperTypeIterable(node.getDefiningType())) {
                Result<MethodInfo> result = current.methods().getApproximate(version, method.getSignature(),
                                                                     MethodLookupMode.STATICS);
                // addIfError returns true after recording a failed lookup; the break then moves on
                // to the next instance method.
                if (scope.getErrors().addIfError(node, result)) {
                    // You should only need to find one instance error
                    break;
                }
                // A static match that is not visible from this type is not a clash, so the walk
                // continues to the next supertype.
                if (result.isPresent()) {
                    // Is static, but can we actually override it?
                    if (Visibility.isMemberVisibleNoTestCheck(node.getDefiningType(), result.get().getDefiningType(),
                        result.get().getModifiers())) {
                        scope.getErrors().markInvalid(node, I18nSupport.getLabel("cannot.override.static.method",
                            result.get().getSignature(), method.getSignature()));
                        // One reported clash is enough per instance method.
                        break;
                    }

                }
            }

        }
    }

    /**
     * Checks every instance method of each visible interface against the type. Abstract types are
     * spared every error here, yet a found implementation is still linked to its interface method.
     */
    static void validateInterfaceImplementations(UserClass node, SymbolScope scope) {
        Version version = VersionUtil.get(node);

        // Abstract types may leave interface methods unimplemented, so this flag suppresses each
        // error below.
        final boolean isAbstract = node.getDefiningType().getModifiers().has(ModifierTypeInfos.ABSTRACT);

        for (TypeInfo _interface : node.getDefiningType().parents().allInterfaces()) {
            // Whether the interface is visible from this type
            boolean isVisible = Visibility.isTypeVisible(scope.getSymbols().getAccessEvaluator(),
                node.getDefiningType(),
                _interface, false);
            // An interface not visible from this type cannot demand implementations, so none of
            // its methods are checked.
            if (!isVisible) {
                // We aren't visible, so it isn't an issue that we don't have all of the method
                // implementations.
                continue;
            }
            for (MethodInfo methodInterface : _interface.methods().instance()) {
                Result<MethodInfo> result = getApproximate(node.getDefiningType(), version, methodInterface.getSignature());
                // A lookup that errs or finds nothing skips the return-type and modifier checks
                // and the linking for this interface method; only non-abstract types pass the
                // result to addIfError.
                if (result.hasError() || result.absent()) {
                    // We don't have this method in the type
                    if (!isAbstract) {
                        scope.getErrors().addIfError(node, result,
                            I18nSupplier.create("interface.implementation.missing.method",
                                node.getDefiningType(), methodInterface));
                    }
                    continue;
                }

                final MethodInfo methodImpl = result.get();

                // The implementation's return type must be assignable to the interface's. A
                // mismatch reuses the missing-method label, so it reads as if the method were
                // absent, and the method is not linked.
                if (!Distance.get()
                    .canAssign(node.getDefiningType(), methodImpl.getReturnType(), methodInterface.getReturnType())) {
                    // Our return type must be assignable to their return type
                    if (!isAbstract) {
                        scope.getErrors().markInvalid(node, I18nSupport.getLabel("interface.implementation.missing.method",
                            node.getDefiningType(), methodInterface));
                    }
                    continue;
                }
                if (!isAbstract) {
                    // Implementations that are neither global nor public are reported but still
                    // linked below.
                    if (methodImpl.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
                        scope.getErrors().markInvalid(node, I18nSupport.getLabel(
                            "interface.implementation.method.not.visible", node.getDefiningType(), methodInterface,
                            _interface));
                    }
                    if (methodImpl.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                        scope.getErrors().markInvalid(node, I18nSupport.getLabel(
                            "interface.implementation.method.deprecated",
                            methodInterface));
                    }
                }

                // Link the implementing method to the interface method
                methodImpl.setMethodInterface(methodInterface);
            }
        }
    }

    /**
     * Searches instance methods through virtualMethods first. It falls back to a static lookup in
     * methods() only when that search has no result, so a static method with a matching signature
     * can still be found as an implementation.
     */
    private static Result<MethodInfo> getApproximate(TypeInfo type, Version version, Signature signature) {
        Result<MethodInfo> result = type.virtualMethods().getApproximate(version, signature, MethodLookupMode.INSTANCE);
        return result.hasResult() ? result : type.methods().getApproximate(version, signature, MethodLookupMode.STATICS);
    }
}
