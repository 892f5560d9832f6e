package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

/**
 * Method table of a Java class read by reflection. Several Java overloads can map to the same Apex
 * signature, and reflection gives them in no fixed order, so they are collected first and settled
 * in resolve: of those sharing a signature, the one whose emitted signature sorts first is kept.
 */
public class JavaMethodTable extends StandardMethodTable {
    private static final Comparator<MethodInfo> EMIT_ORDER = Comparator
            .comparing((MethodInfo method) -> method.getEmitSignature().getValue())
            .thenComparing(method -> method.getSignature().getApexValue());

    private final List<MethodInfo> pending = Lists.newArrayList();

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        assert !isResolved() : "can't add methods after method table is resolved";
        pending.add(method);
        return VoidResult.of();
    }

    @Override
    public MethodTable resolve() {
        pending.sort(EMIT_ORDER);
        for (MethodInfo method : pending) {
            if (get(method.getSignature()) == null) {
                addNoDuplicatesAllowed(method).throwIfError();
            }
        }
        pending.clear();
        return super.resolve();
    }
}
