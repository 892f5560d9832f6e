/*
 * Builds a map literal node. Construction makes one MapEntryNode per key/value pair in source
 * order. validate resolves the two type arguments, checks them through
 * CollectionExpressionUtils.validateMap, builds the Map type and sets it, and only then validates
 * the entries. emit creates the map with NEW, DUP and its constructor, emits each entry in order,
 * and pops the map when isTopLevel answers true. emit reads mapType, so validate must have
 * succeeded first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Expression node for a map literal such as new Map<String, Integer>{'a' => 1}. Each key and value
 * pair is a MapEntryNode that puts itself into the new map.
 */
public class NewMapLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<MapEntryNode> entries;

    /**
     * Null until validate resolves them; the entries read them through the getters.
     */
    private TypeInfo keyType;
    private TypeInfo valueType;
    private GenericTypeInfo mapType;

    public NewMapLiteralExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.MapLiteralCreator creator) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = creator.types;
        // The list is unmodifiable and presized to the pair count.
        this.entries = creator.pairs.values.stream()
                .map(pair -> new MapEntryNode(
                        this, AstNodeFactory.create(this, pair.key), AstNodeFactory.create(this, pair.value)))
                .collect(MoreIterables.toUnmodifiableList(creator.pairs.values.size()));
        // The literal always makes a new map, so it is never null.
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (MapEntryNode entry : entries) {
                entry.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Exactly two type arguments are needed; new Map<String>{} has one and is reported as
        // expecting 2 but getting 1.
        if (types.size() != 2) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.parameterized.type.count", "Map", 2, types.size()));
            return;
        }

        // Both are looked up relative to the defining type; an unresolved one is reported by
        // validateMap, not here.
        keyType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
        valueType = symbols.lookupTypeInfo(getDefiningType(), types.get(1));

        // validateMap records its own errors; returning early leaves the type unset and the
        // entries unvalidated.
        if (!CollectionExpressionUtils.validateMap(getDefiningType(), keyType, valueType, scope, this)) {
            return;
        }

        mapType = GenericTypeInfoFactory.createMap(keyType, valueType);
        // The entries read the key and value types from this node, so the types are set first.
        // Every entry is validated, so each bad entry gets its own message.
        setType(mapType);
        for (MapEntryNode entry : entries) {
            entry.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW then DUP leaves two references on the stack; the constructor call consumes one.
        emitter.emitType(loc, Opcodes.NEW, mapType);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(mapType));
        for (MapEntryNode entry : entries) {
            entry.emit(emitter);
        }

        // Drops the map when isTopLevel answers true, so the value does not stay on the stack.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeInfo getKeyType() {
        return keyType;
    }

    public TypeInfo getValueType() {
        return valueType;
    }
}
