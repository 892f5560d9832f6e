package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Emits the read of a variable. The object a member is read from, if any, is already on the
 * stack (previous is OBJECT); an unqualified instance member is read from this. Properties are
 * read through their getter, except inside their own accessors, which read the backing field.
 */
public class VariableEmitLoadVisitor extends AbstractVariableEmitVisitor {
    public VariableEmitLoadVisitor(AstNode node, Emitter emitter) {
        super(node, emitter);
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // Every local is loaded with ALOAD, so locals are held as object references. The slot
        // index comes from the emitter.
        emitter.emitVar(loc(context), Opcodes.ALOAD, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        loadField(info, context);
        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        // Calling the getter from inside the property's own accessor would call itself, so the
        // backing field is read directly.
        if (emitter.emitRawProperty() == info) {
            loadField(info.getUnderlyingField().getFieldInfo(), context);
        } else {
            MethodInfo getter = info.getProperty().getGetter();
            // A static getter needs no receiver, and a qualified read already has its object on
            // the stack.
            if (!isStatic(info) && isUnqualified(context)) {
                emitter.emitVar(loc(context), Opcodes.ALOAD, 0);
            }
            emitAccessor(info, getter, context);
        }
        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        loadTriggerField(info, context);
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (emitter.emitRawProperty() == info) {
            loadTriggerField(info.getUnderlyingField().getFieldInfo(), context);
        } else {
            // The receiver is always the trigger instance, pushed by a static call, never this.
            emitter.emit(loc(context), TriggerMethods.getTriggerInstance());
            emitAccessor(info, info.getProperty().getGetter(), context);
        }
        return null;
    }

    /**
     * As the last link of a chain whose value is not wanted (the receiver of addError), the field's
     * name is pushed in place of its value.
     */
    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // context may be null, and then the value is always loaded.
        if (context != null && context.isLast && !context.emitLast) {
            emitter.push(context.loc, info.getName());
        } else {
            loadField(info, context);
        }
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        if (!isStatic(info) && isUnqualified(context)) {
            emitter.emitVar(loc(context), Opcodes.ALOAD, 0);
        }
        // A null context is replaced by one at this node's location, so the dynamic load emitter
        // always gets a context.
        info.getLoadEmitter().emit(emitter, info, context != null ? context : new Context(node.getLoc()));
        return null;
    }

    private void loadField(FieldInfo info, Context context) {
        // Static fields take no receiver. GETFIELD needs the object on top of the stack.
        if (isStatic(info)) {
            emitter.emitField(loc(context), Opcodes.GETSTATIC, info);
        } else {
            if (isUnqualified(context)) {
                emitter.emitVar(loc(context), Opcodes.ALOAD, 0);
            }
            emitter.emitField(loc(context), Opcodes.GETFIELD, info);
        }
    }

    private void loadTriggerField(FieldInfo info, Context context) {
        if (isStatic(info)) {
            emitter.emitField(loc(context), Opcodes.GETSTATIC, info);
        } else {
            // Instance trigger fields are read from the trigger instance, never from this.
            emitter.emit(loc(context), TriggerMethods.getTriggerInstance());
            emitter.emitField(loc(context), Opcodes.GETFIELD, info);
        }
    }
}
