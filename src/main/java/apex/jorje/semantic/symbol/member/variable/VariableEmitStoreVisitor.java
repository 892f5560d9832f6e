package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.TriggerMethods;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Emits the write of a variable. The value is on the stack, with the object written to, if any,
 * above it (previous is OBJECT); an unqualified instance member is written to this. A field
 * initializer (isInitialStore) has already pushed this below the value. Properties are written
 * through their setter, except inside their own accessors, which write the backing field.
 */
public class VariableEmitStoreVisitor extends AbstractVariableEmitVisitor {
    public VariableEmitStoreVisitor(AstNode node, Emitter emitter) {
        super(node, emitter);
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // ASTORE pops the value left on the stack into the local's slot.
        emitter.emitVar(loc(context), Opcodes.ASTORE, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        storeField(info, context);
        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        if (emitter.emitRawProperty() == info) {
            storeField(info.getUnderlyingField().getFieldInfo(), context);
        } else {
            // The setter call needs [object, value]. A static setter takes the value alone.
            if (!isStatic(info)) {
                pushReceiverBelowValue(context);
            }
            emitAccessor(info, info.getProperty().getSetter(), context);
        }
        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        storeTriggerField(info, context);
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (emitter.emitRawProperty() == info) {
            storeTriggerField(info.getUnderlyingField().getFieldInfo(), context);
        } else {
            // [value] becomes [trigger, value] by pushing the instance and swapping, the order the
            // setter expects.
            emitter.emit(loc(context), TriggerMethods.getTriggerInstance());
            emitter.emit(loc(context), Opcodes.SWAP);
            emitAccessor(info, info.getProperty().getSetter(), context);
        }
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        storeField(info, context);
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // Pushes this above the value, giving the same [value, object] order as a qualified store.
        // The store emitter receives that order without a swap.
        if (!isStatic(info) && isUnqualified(context)) {
            emitter.emitVar(loc(context), Opcodes.ALOAD, 0);
        }
        info.getStoreEmitter().emit(emitter, info, context != null ? context : new Context(node.getLoc()));
        return null;
    }

    private void storeField(FieldInfo info, Context context) {
        if (isStatic(info)) {
            emitter.emitField(loc(context), Opcodes.PUTSTATIC, info);
        } else {
            // An unqualified field initializer already has this under the value, so the swap is
            // skipped. A null context always takes the swap.
            if (context == null || !context.isInitialStore || !isUnqualified(context)) {
                pushReceiverBelowValue(context);
            }
            emitter.emitField(loc(context), Opcodes.PUTFIELD, info);
        }
    }

    private void storeTriggerField(FieldInfo info, Context context) {
        if (isStatic(info)) {
            emitter.emitField(loc(context), Opcodes.PUTSTATIC, info);
        } else {
            emitter.emit(loc(context), TriggerMethods.getTriggerInstance());
            // The same [trigger, value] order as the trigger property path, as PUTFIELD expects.
            emitter.emit(loc(context), Opcodes.SWAP);
            emitter.emitField(loc(context), Opcodes.PUTFIELD, info);
        }
    }

    /**
     * Turns [value, object] (or [value] for an unqualified member of this) into [object, value].
     */
    private void pushReceiverBelowValue(Context context) {
        // Qualified: [value, obj] then SWAP gives [obj, value]. Unqualified: [value] then ALOAD 0
        // gives [value, this], and SWAP gives [this, value].
        if (isUnqualified(context)) {
            emitter.emitVar(loc(context), Opcodes.ALOAD, 0);
        }
        emitter.emit(loc(context), Opcodes.SWAP);
    }
}
