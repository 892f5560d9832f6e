package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * What the emitted read and write of a variable share: the node they are emitted for, the walk
 * into a peeled SObject list, and the call of a property accessor.
 */
abstract class AbstractVariableEmitVisitor implements VariableVisitor<Void> {
    protected final AstNode node;
    protected final Emitter emitter;

    protected AbstractVariableEmitVisitor(AstNode node, Emitter emitter) {
        this.node = node;
        this.emitter = emitter;
    }

    /**
     * Takes the first record of the list on the stack, then visits the variable of it.
     */
    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        // The list is already on the stack. The bytecode name of the record type is pushed after
        // it for the first-record call.
        emitter.push(loc(context), info.getVariable().getDefiningType().getBytecodeName());
        emitter.emit(loc(context), ListMethods.getFirstSObjectBytecode());
        // The wrapped variable is then emitted against the record that the call leaves on the
        // stack.
        return info.getVariable().accept(this, context);
    }

    /**
     * Calls the accessor, through a proxy when the emitter asks for one.
     */
    protected void emitAccessor(PropertyInfo info, MethodInfo accessor, Context context) {
        MethodInfo proxy = emitter.getProxyMethodTable()
                .get(loc(context), node.getDefiningType(), info.getDefiningType(), accessor);
        emitter.emit(loc(context), (proxy != null ? proxy : accessor).getAsmMethod());
    }

    protected Loc loc(Context context) {
        // A null context means the variable is used alone, so the node's own location is used.
        return context != null ? context.loc : node.getLoc();
    }

    protected static boolean isUnqualified(Context context) {
        // Unqualified means there is no context, or nothing precedes the name.
        return context == null || context.previous == IdentifierContext.NONE;
    }

    protected static boolean isStatic(Variable info) {
        return info.getModifiers().has(ModifierTypeInfos.STATIC);
    }
}
