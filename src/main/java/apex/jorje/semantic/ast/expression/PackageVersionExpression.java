/*
 * Evaluates a package version reference, which is either a structured `major.minor` version or the
 * keyword `Request`. `validate` captures the defining type's namespace and rejects code that has
 * none. It then checks a structured version with the access evaluator, or checks that the keyword
 * spells `Request`, and gives the expression the package-version type. `emit` switches on the same
 * version variant again. For a structured version it pushes the namespace and the version text and
 * calls the version-lookup method; for a request it emits the request-version bytecode.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

public class PackageVersionExpression extends Expression {

    private final Loc loc;
    private final VersionRef version;

    /**
     * Captured in `validate` and read only by the structured branch of `emit`, which calls
     * `toString` on it, so validation must come first.
     */
    private Namespace namespace;

    public PackageVersionExpression(AstNode definingNode, Expr.PackageVersionExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.version = x.version;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no child nodes, so the result of `visit` is not needed to decide on further
        // traversal.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.namespace = getDefiningType().getNamespace();

        // Without a namespace, validation stops here and no type is set.
        if (Namespace.isEmptyOrNull(namespace)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("package.version.requires.namespace"));
            return;
        }

        version._switch(new VersionRef.SwitchBlock() {
            @Override
            public void _case(VersionRef.StructuredVersion structured) {
                // Major 1 and minor 2 become `StructuredVersion(1, 2)`; if rejected, the error
                // message shows "1.2".
                if (!symbols.getAccessEvaluator().isValidPackageVersion(getDefiningType().getNamespace(),
                        new StructuredVersion(structured.major, structured.minor))) {
                    scope.getErrors().markInvalid(PackageVersionExpression.this,
                            I18nSupport.getLabel("package.version.invalid", structured.major + "." + structured.minor));
                }
            }

            @Override
            public void _case(VersionRef.RequestVersion request) {
                // The comparison ignores case, so `request` and `REQUEST` are accepted; any other
                // word is reported as an unexpected token.
                if (!"Request".equalsIgnoreCase(request.request.value)) {
                    scope.getErrors().markInvalid(PackageVersionExpression.this,
                            I18nSupport.getLabel("unexpected.token", request.request.value));
                }
            }
        });

        // Reached even after a version error above, so an invalid structured version or keyword
        // still gets the package-version type.
        final TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), InternalTypeInfos.PACKAGE_VERSION);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        version._switch(new VersionRef.SwitchBlock() {
            @Override
            public void _case(VersionRef.StructuredVersion structured) {
                emitter.push(loc, namespace.toString()); // push on the "prefix" aka namespace
                // Builds the same `major.minor` text that validation checks, e.g. "1.2" from major
                // 1 and minor 2.
                emitter.push(loc, structured.major + "." + structured.minor);
                emitter.emit(loc, SystemMethods.getApexVersion());
            }

            @Override
            public void _case(VersionRef.RequestVersion request) {
                emitter.emit(loc, SystemMethods.requestVersionBytecode());
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
