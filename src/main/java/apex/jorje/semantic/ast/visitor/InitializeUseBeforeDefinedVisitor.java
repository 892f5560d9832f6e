package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Runs before a body is emitted: every local that is read before its declaration is set to null
 * at the start, so the read finds an initialised slot.
 */
public class InitializeUseBeforeDefinedVisitor extends AstVisitor<EmitScope> {

    @Override
    public boolean visit(VariableDeclaration node, EmitScope scope) {
        final LocalInfo local = node.getLocalInfo();
        if (local.isUsedBeforeDefined()) {
            final Emitter emitter = scope.getEmitter();
            // ACONST_NULL then ASTORE leaves null in the local's slot, so a load that comes before
            // the real declaration passes JVM verification.
            emitter.emit(Loc._SyntheticLoc(), Opcodes.ACONST_NULL);
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, local.getPosition(emitter));
        }
        return true;
    }
}
