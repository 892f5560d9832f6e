/*
 * Represents one key and value pair inside a map literal initializer, tied to the map literal
 * expression that owns it. validate checks each side against that map's declared key and value
 * types. emit inserts the pair into the map instance that is expected to be on top of the operand
 * stack, and it leaves that instance in place for later entries. The location and defining type
 * both come from the owning map.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

// We treat map initializer entries as nodes, since they have side effects that are not expressions.
public class MapEntryNode implements AstNode {
    /**
     * Copied from the map at construction, so assignability checks run from the same type the map
     * uses.
     */
    private final TypeInfo definingType;
    private final Expression key;
    private final Expression value;

    /**
     * Owning map literal; it supplies the target key and value types, the map type used for put,
     * and every location.
     */
    private final NewMapLiteralExpression map;

    public MapEntryNode(NewMapLiteralExpression map, Expression key, Expression value) {
        this.definingType = map.getDefiningType();
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            key.traverse(visitor, scope);
            value.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        key.validate(symbols, scope);
        value.validate(symbols, scope);

        // When either side failed, there are no usable types to compare, so only this node is
        // marked and the checks are skipped.
        if (scope.getErrors().isInvalid(key, value)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The key and value checks are independent, so both can be reported at once, and each
        // error is attached to the offending child rather than to this node.
        if (!Distance.get().canAssign(getDefiningType(), key.getType(), map.getKeyType())) {
            scope.getErrors().markInvalid(key, I18nSupport.getLabel("invalid.initial.key.type", key.getType(),
                    map.getKeyType()));
        }

        if (!Distance.get().canAssign(getDefiningType(), value.getType(), map.getValueType())) {
            scope.getErrors().markInvalid(value, I18nSupport.getLabel("invalid.initial.value.type", value.getType(),
                    map.getValueType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // DUP copies the map reference so that put can consume one copy while the other stays for
        // the next entry.
        emitter.emit(map.getLoc(), Opcodes.DUP);
        key.emit(emitter);
        // Converts the key to the map's key type before the value is pushed, keeping the stack in
        // put's argument order.
        TypeConversion.emit(map.getLoc(), emitter, key.getType(), map.getKeyType());
        value.emit(emitter);
        TypeConversion.emit(map.getLoc(), emitter, value.getType(), map.getValueType());
        emitter.emit(map.getLoc(), MapMethods.put(map.getType()));
        // Discards the result put leaves on the stack, so that only the map reference remains.
        emitter.emit(map.getLoc(), Opcodes.POP);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return map.getLoc();
    }
}
