/*
 * Describes a method by name, return type and parameter types, and precomputes two interned
 * strings from them: a JVM-style descriptor and a readable Apex form. It keeps two kinds of
 * equality. equals and hashCode compare the exact name, the return type and the parameters by type
 * equivalence. equalsSignature and hashCodeSignature ignore the return type and the case of the
 * name, and StandardMethodTable keys its methods on them.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.MyInterner;

import com.google.common.base.Equivalence;
import com.google.common.base.Objects;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

public class Signature {

    private final String name;
    private final boolean isConstructor;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;
    /**
     * Parameter types wrapped by TypeInfoEquivalence; comparing these lists is how both equality
     * checks match parameters.
     */
    private final List<Equivalence.Wrapper<? extends TypeInfo>> parameterEquivalence;

    /**
     * JVM method signature in the form:
     * <pre>(parameterTypeSignature)returnTypeSignature</pre>
     */
    private final String bytecodeSignature;

    /**
     * Method signature in the form:
     * <pre>ReturnTypeSignature DefiningTypeSignature.methodName(type1, type2)</pre>
     */
    private final String apexSignature;

    /**
     * definingType only feeds the readable form and may be null, in which case the name appears
     * without a type prefix; it is not stored and takes no part in either equality.
     */
    Signature(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        assert !StringUtil.isSuper(name) && !StringUtil.isThis(name);
        assert parameterTypes != null;
        assert returnType != null && !parameterTypes.contains(null);

        this.name = MyInterner.intern(name);
        // Checked on the raw name, so only the exact JVM constructor name <init> counts as a
        // constructor.
        this.isConstructor = "<init>".equals(name);
        this.returnType = returnType;
        this.parameterTypes = Collections.unmodifiableList(parameterTypes);
        this.parameterEquivalence = TypeInfoEquivalence.wrapAll(parameterTypes);

        String returnSignature = returnType.getTypeSignature();
        String paramSignature = LessStrings.toString(parameterTypes, TypeInfo.TO_TYPE_SIGNATURE,
                new StringJoiner("", "(", ")"));
        // Parameter signatures are joined with no separator inside parentheses, followed by the
        // return signature: parameter signatures A and B with return signature R give (AB)R.
        this.bytecodeSignature = MyInterner.intern(paramSignature + returnSignature);
        String apexParamNames = LessStrings.toString(parameterTypes, TypeInfo.TO_APEX_NAME,
                new StringJoiner(", ", "(", ")"));
        String definingTypePlusName = definingType == null ? name : definingType.toString() + "." + name;
        // Example: return type R, defining type T, name m and parameters A and B give "R T.m(A,
        // B)"; with no defining type the result is "R m(A, B)".
        this.apexSignature = MyInterner.intern(returnType + " " + definingTypePlusName + apexParamNames);
    }

    public String getName() {
        return name;
    }

    public boolean isConstructor() {
      return this.isConstructor;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public String getValue() {
        return bytecodeSignature;
    }

    public String getApexValue() {
        return apexSignature;
    }

    /**
     * Rebuilds, on every call, the same parenthesized, comma-separated list that went into
     * apexSignature; the result is not cached.
     */
    public String getSignatureParameters() {
        return LessStrings.toString(parameterTypes, TypeInfo.TO_APEX_NAME, new StringJoiner(", ", "(", ")"));
    }

    @Override
    public int hashCode() {
        // Hashes the same three parts that equals compares, using the return type's equivalence
        // wrapper so that equivalent return types hash alike.
        return Objects.hashCode(name, returnType.getEquivalenceWrapper(), parameterEquivalence);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Signature signature = (Signature) o;
        return Objects.equal(name, signature.name)
                && TypeInfoEquivalence.isEquivalent(returnType, signature.returnType)
                && parameterEquivalence.equals(signature.parameterEquivalence);
    }

    @Override
    public String toString() {
        return apexSignature;
    }

    /**
     * Matches the name ignoring case and the parameters by equivalence, and ignores the return
     * type, so foo(A) returning X matches FOO(A) returning Y.
     */
    public boolean equalsSignature(Signature that) {
        return  (this.name != null ? this.name.equalsIgnoreCase(that.name) : that.name == null) &&
                (this.parameterEquivalence.equals(that.parameterEquivalence));
    }

    /**
     * Uses only the lowercased name, so all overloads of one name share a hash and equalsSignature
     * tells them apart by their parameters.
     */
    public int hashCodeSignature() {
        return Objects.hashCode(name.toLowerCase());
    }
}
