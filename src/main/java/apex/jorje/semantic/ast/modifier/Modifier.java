/*
 * Represents a keyword modifier whose type is fixed when it is built and set at once, so
 * ModifierGroup can index it in its constructor without a resolve step. A modifier has no children
 * to traverse, nothing to validate and no parameters. When its type is bytecode-visible, emitting
 * writes a true marker under the type's bytecode name. The testMethod modifier also writes its
 * onInstall and seeAllData values as false.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class Modifier extends ModifierOrAnnotation {

    private final Loc loc;

    private final ModifierTypeInfo type;

    public Modifier(Loc loc, ModifierTypeInfo type) {
        this.loc = loc;
        this.type = type;

        // The type is set here and not during resolution, because ModifierGroup asserts that every
        // modifier has a type when it is indexed.
        setType(type);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        if (type.isBytecodeVisible()) {
            emitter.getAnnotationVisitor()
                    .get()
                    .getAnnotationVisitor()
                    .visit(getType().getBytecodeName(), true);

            // The check is by reference, against the shared TEST_METHOD instance.
            if (type == ModifierTypeInfos.TEST_METHOD) {
                // testMethod gets fixed false values for onInstall and seeAllData, so it emits the
                // same property set as an annotation would.
                emitter.getAnnotationVisitor()
                        .get()
                        .getAnnotationVisitor()
                        .visit("testMethod@onInstall", false);

                emitter.getAnnotationVisitor()
                        .get()
                        .getAnnotationVisitor()
                        .visit("testMethod@seeAllData", false);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public ModifierTypeInfo getModifierType() {
        return type;
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Modifiers never carry parameters.
        return null;
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }
}
