/*
 * Builds the printers that turn data-AST nodes back into Apex source text, with one factory for
 * each nesting depth. The larger printer classes are given this factory and pull the printers they
 * need from its accessors. Nested bodies print through a deeper factory that is created only when
 * first needed, and that factory creates the next one in the same way. One PrintContext is passed
 * unchanged through every print call, so query printers can record bind expressions and query
 * facts in it.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;
import apex.jorje.services.printers.ast.AnnotationParameterPrinter;
import apex.jorje.services.printers.ast.AssignmentOpPrinter;
import apex.jorje.services.printers.ast.BinaryOpPrinter;
import apex.jorje.services.printers.ast.BlockMemberPrinter;
import apex.jorje.services.printers.ast.BooleanOpPrinter;
import apex.jorje.services.printers.ast.CasePrinter;
import apex.jorje.services.printers.ast.ClassDeclPrinter;
import apex.jorje.services.printers.ast.CompilationUnitPrinter;
import apex.jorje.services.printers.ast.EnumDeclPrinter;
import apex.jorje.services.printers.ast.ExprPrinter;
import apex.jorje.services.printers.ast.ForControlPrinter;
import apex.jorje.services.printers.ast.InterfaceDeclPrinter;
import apex.jorje.services.printers.ast.LiteralPrinter;
import apex.jorje.services.printers.ast.ModifierPrinter;
import apex.jorje.services.printers.ast.ObjectCreatorPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.ast.PostfixOpPrinter;
import apex.jorje.services.printers.ast.PrefixOpPrinter;
import apex.jorje.services.printers.ast.StmntPrinter;
import apex.jorje.services.printers.ast.TriggerUsagePrinter;
import apex.jorje.services.printers.ast.TypeRefPrinter;
import apex.jorje.services.printers.errors.LexicalErrorPrinter;
import apex.jorje.services.printers.errors.SyntaxErrorPrinter;
import apex.jorje.services.printers.errors.UserErrorPrinter;
import apex.jorje.services.printers.soql.FieldIdentifierPrinter;
import apex.jorje.services.printers.soql.QueryPrinter;
import apex.jorje.services.printers.soql.SearchPrinter;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Optional;

/**
 * Hands out the printers of one indent level. Statements and members print at this factory's
 * indent; what nests inside them prints through {@link #nestedPrinterFactory()}, one level deeper.
 * The printers are built once per factory, in the order their constructors need each other.
 */
public class PrinterFactory {
    /**
     * Each nested factory adds one step of four spaces to its parent's indent. Starting from "",
     * the depth-two factory indents by eight spaces.
     */
    private static final String INDENT = "    ";

    private final String indent;
    private final Supplier<PrinterFactory> nested;

    private final Printer<Identifier> identifierPrinter;
    private final Printer<Iterable<Identifier>> dottedIdentifier;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Literal> literalPrinter;
    private final Printer<BinaryOp> binaryOpPrinter;
    private final Printer<AssignmentOp> assignmentOpPrinter;
    private final Printer<BooleanOp> booleanOpPrinter;
    private final Printer<PrefixOp> prefixOpPrinter;
    private final Printer<PostfixOp> postfixOpPrinter;
    private final Printer<Expr> exprPrinter;
    private final Printer<Iterable<Expr>> exprListPrinter;
    private final Printer<NameValueParameter> nameValueParameter;
    private final Printer<ObjectCreator> objectCreatorPrinter;
    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final Printer<FormalParameter> formalParameterPrinter;
    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<Query> queryPrinter;
    private final Printer<Search> searchPrinter;
    private final Printer<Stmnt> stmntPrinter;
    private final Printer<Optional<Stmnt>> optionalNestedStmntPrinter;
    private final Printer<IfBlock> ifBlockPrinter;
    private final Printer<ElseBlock> elseBlockPrinter;
    private final Printer<CatchBlock> catchBlockPrinter;
    private final Printer<FinallyBlock> finallyBlockPrinter;
    private final Printer<Case> casePrinter;
    private final Printer<ForControl> forControlPrinter;
    private final Printer<VariableDecls> variableDeclsPrinter;
    private final Printer<BlockMember> blockMemberPrinter;
    private final Printer<ClassDecl> classDeclPrinter;
    private final Printer<InterfaceDecl> interfaceDeclPrinter;
    private final Printer<EnumDecl> enumDeclPrinter;
    private final Printer<GroupedList<TriggerUsage>> triggerUsagesPrinter;
    private final Printer<CompilationUnit> compilationUnitPrinter;
    private final Printer<Loc> loc;
    private final Printer<UserError> userErrorPrinter;
    private final Printer<LexicalError> lexicalErrorPrinter;
    private final Printer<SyntaxError> syntaxErrorPrinter;

    PrinterFactory(String indent) {
        this.indent = indent;
        // Memoized so the deeper factory is built once, on first use, and then shared. Building it
        // directly in the constructor would recurse without end, since each factory would build
        // the next.
        this.nested = Suppliers.memoize(() -> new PrinterFactory(indent + INDENT));

        // Prints the identifier's raw value, with no quoting or escaping.
        identifierPrinter = (x, ctx) -> x.value;
        // Joins the names with dots and no spaces: [System, debug] gives System.debug, and an
        // empty list gives "".
        dottedIdentifier = ListPrinter.create(identifierPrinter, ".", "", "");
        // Every JavaRef prints as the same fixed text, whatever the reference holds.
        Printer<JavaRef> javaRefPrinter = (x, ctx) -> "java : ";
        typeRefPrinter = new TypeRefPrinter(dottedIdentifier, OptionalPrinter.create(javaRefPrinter, "", "", ""));
        literalPrinter = new LiteralPrinter();
        binaryOpPrinter = new BinaryOpPrinter();
        assignmentOpPrinter = new AssignmentOpPrinter(binaryOpPrinter);
        booleanOpPrinter = new BooleanOpPrinter();
        prefixOpPrinter = new PrefixOpPrinter(typeRefPrinter);
        postfixOpPrinter = new PostfixOpPrinter();
        // ExprPrinter gets this factory while the constructor is still running. Fields assigned
        // further down, such as objectCreatorPrinter, queryPrinter and stmntPrinter, are still
        // null at this point, so it can only fetch them while printing, not while being built.
        exprPrinter = new ExprPrinter(this);
        // Separates expressions with a comma and a space and adds nothing around them, so two
        // expressions print as "a, b".
        exprListPrinter = ListPrinter.create(exprPrinter, ", ", "", "");
        // Prints the name, " = " with a space on each side, then the value expression.
        nameValueParameter = (x, ctx) -> identifierPrinter.print(x.name, ctx) + " = " + exprPrinter.print(x.value, ctx);
        objectCreatorPrinter = new ObjectCreatorPrinter(this);
        Printer<AnnotationParameter> annotationParameterPrinter = new AnnotationParameterPrinter(identifierPrinter);
        // Each modifier is followed by a space, so the keyword after the modifiers can follow
        // directly; no modifiers print as nothing.
        modifiersPrinter = ListPrinter.create(new ModifierPrinter(identifierPrinter, annotationParameterPrinter), " ", "", " ");
        // The trailing space from modifiersPrinter separates the modifiers from the type. With no
        // modifiers nothing is added, so the text starts with the type, then a space and the
        // parameter name.
        formalParameterPrinter = (x, ctx) -> modifiersPrinter.print(x.modifiers, ctx) + typeRefPrinter.print(x.type, ctx) +
                " " + identifierPrinter.print(x.name, ctx);
        // The upsert statement prints its key field straight after the record expression, so the
        // separating space comes from here.
        Printer<FieldIdentifier> plainFieldIdentifierPrinter = new FieldIdentifierPrinter(identifierPrinter);
        // Every caller of fieldIdentifierPrinter gets this leading space, not only the upsert
        // statement.
        fieldIdentifierPrinter = (x, ctx) -> " " + plainFieldIdentifierPrinter.print(x, ctx);
        queryPrinter = new QueryPrinter(this);
        searchPrinter = new SearchPrinter(this);
        stmntPrinter = new StmntPrinter(this);
        // An absent statement prints as a lone semicolon. A present one goes through printNested,
        // whose two branches both add braces, so it always comes out as a braced block.
        optionalNestedStmntPrinter = (x, ctx) -> x.map(stmnt -> printNested(stmnt, ctx)).orElse(";");
        // The output starts at the opening parenthesis, so the if keyword is not part of it.
        // Optional.of throws NullPointerException when the statement is null.
        ifBlockPrinter = (x, ctx) -> "(" + exprPrinter.print(x.expr, ctx) + ") " + optionalNestedStmntPrinter.print(Optional.of(x.stmnt), ctx);
        // Starts with a space so it can follow the closing brace of the if body directly, as in "}
        // else {".
        elseBlockPrinter = (x, ctx) -> " else " + optionalNestedStmntPrinter.print(Optional.of(x.stmnt), ctx);
        catchBlockPrinter = (x, ctx) -> "(" + formalParameterPrinter.print(x.formalParameter, ctx) + ") " +
                optionalNestedStmntPrinter.print(Optional.of(x.stmnt), ctx);
        // The leading space works the same way as in elseBlockPrinter, giving "} finally {" after
        // the try or catch body.
        finallyBlockPrinter = (x, ctx) -> " finally " + optionalNestedStmntPrinter.print(Optional.of(x.stmnt), ctx);
        casePrinter = new CasePrinter(this);
        forControlPrinter = new ForControlPrinter(this);
        // Prints the name alone, or, only when an assignment is present, the name followed by " =
        // " and the value. For example, "x" or "x = 5".
        Printer<VariableDecl> variableDeclPrinter = (x, ctx) -> identifierPrinter.print(x.name, ctx) +
                x.assignment.map(expr -> " = " + exprPrinter.print(expr, ctx)).orElse("");
        Printer<Iterable<VariableDecl>> variableDeclListPrinter = ListPrinter.create(variableDeclPrinter, ", ", "", "");
        // Adds this factory's indent itself and ends with the semicolon. With four spaces of
        // indent, no modifiers and a type that prints as Integer, declarations a and b = 1 give "
        // Integer a, b = 1;".
        variableDeclsPrinter = (x, ctx) -> indent + modifiersPrinter.print(x.modifiers, ctx) + typeRefPrinter.print(x.type, ctx) +
                " " + variableDeclListPrinter.print(x.decls, ctx) + ";";
        blockMemberPrinter = new BlockMemberPrinter(this);
        classDeclPrinter = new ClassDeclPrinter(this);
        interfaceDeclPrinter = new InterfaceDeclPrinter(this);
        enumDeclPrinter = new EnumDeclPrinter(this);
        Printer<Iterable<TriggerUsage>> usagesPrinter = ListPrinter.create(new TriggerUsagePrinter(), ", ", "", "");
        // Puts the comma-separated usages in parentheses. An empty list gives "()", because
        // ListPrinter returns "" for no elements.
        triggerUsagesPrinter = (x, ctx) -> "(" + usagesPrinter.print(x.values, ctx) + ")";
        compilationUnitPrinter = new CompilationUnitPrinter(this);
        loc = (x, ctx) -> x.match(new Loc.MatchBlock<String>() {
            @Override
            public String _case(Loc.RealLoc x) {
                return "line " + x.line + ", column " + x.column;
            }

            @Override
            public String _case(Loc.SyntheticLoc x) {
                return "synthetic location";
            }
        });
        // Gets the factory while lexicalErrorPrinter and syntaxErrorPrinter are still unassigned,
        // so it must not read those two while it is being built.
        userErrorPrinter = new UserErrorPrinter(this);
        lexicalErrorPrinter = new LexicalErrorPrinter();
        syntaxErrorPrinter = new SyntaxErrorPrinter();
    }

    /**
     * Prints the body of a statement that holds another: a block as "{", its statements one level
     * deeper and "}" at this indent; any other statement is put in such a block.
     */
    private String printNested(Stmnt stmnt, PrintContext ctx) {
        // Built on each call from the deeper factory's statement printer. Each statement is
        // followed by a newline, so the closing brace starts on its own line.
        final Printer<Iterable<Stmnt>> nestedStmnts = ListPrinter.create(nestedPrinterFactory().stmntPrinter(), "\n", "", "\n");
        return stmnt.match(new Stmnt.MatchBlockWithDefault<String>() {
            @Override
            public String _case(Stmnt.BlockStmnt x) {
                // The statements print at the deeper indent, while the closing brace uses this
                // factory's indent. Statements s1 and s2 give "{\n" + s1 + "\n" + s2 + "\n" +
                // indent + "}". An empty block gives "{\n" + indent + "}".
                return "{\n" + nestedStmnts.print(x.stmnts.values, ctx) + indent + "}";
            }

            @Override
            protected String _default(Stmnt x) {
                // A single statement that is not a block prints one level deeper inside new
                // braces. This gives the same shape as a block holding only that statement.
                return "{\n" + nestedPrinterFactory().stmntPrinter().print(x, ctx) + "\n" + indent + "}";
            }
        });
    }

    public String indent() {
        return indent;
    }

    /**
     * Returns the same instance on every call, so one factory is reused for each depth.
     */
    public PrinterFactory nestedPrinterFactory() {
        return nested.get();
    }

    public Printer<Identifier> identifierPrinter() {
        return identifierPrinter;
    }

    public Printer<Iterable<Identifier>> dottedIdentifier() {
        return dottedIdentifier;
    }

    public Printer<TypeRef> typeRefPrinter() {
        return typeRefPrinter;
    }

    public Printer<Literal> literalPrinter() {
        return literalPrinter;
    }

    public Printer<BinaryOp> binaryOpPrinter() {
        return binaryOpPrinter;
    }

    public Printer<AssignmentOp> assignmentOpPrinter() {
        return assignmentOpPrinter;
    }

    public Printer<BooleanOp> booleanOpPrinter() {
        return booleanOpPrinter;
    }

    public Printer<PrefixOp> prefixOpPrinter() {
        return prefixOpPrinter;
    }

    public Printer<PostfixOp> postfixOpPrinter() {
        return postfixOpPrinter;
    }

    public Printer<Expr> exprPrinter() {
        return exprPrinter;
    }

    public Printer<Iterable<Expr>> exprListPrinter() {
        return exprListPrinter;
    }

    public Printer<NameValueParameter> nameValueParameter() {
        return nameValueParameter;
    }

    public Printer<ObjectCreator> objectCreatorPrinter() {
        return objectCreatorPrinter;
    }

    public Printer<Iterable<Modifier>> modifiersPrinter() {
        return modifiersPrinter;
    }

    public Printer<FormalParameter> formalParameterPrinter() {
        return formalParameterPrinter;
    }

    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        return fieldIdentifierPrinter;
    }

    public Printer<Query> queryPrinter() {
        return queryPrinter;
    }

    public Printer<Search> searchPrinter() {
        return searchPrinter;
    }

    /**
     * printNested calls this on the deeper factory to print the statements inside a body.
     */
    public Printer<Stmnt> stmntPrinter() {
        return stmntPrinter;
    }

    public Printer<Optional<Stmnt>> optionalNestedStmntPrinter() {
        return optionalNestedStmntPrinter;
    }

    public Printer<IfBlock> ifBlockPrinter() {
        return ifBlockPrinter;
    }

    public Printer<ElseBlock> elseBlockPrinter() {
        return elseBlockPrinter;
    }

    public Printer<CatchBlock> catchBlockPrinter() {
        return catchBlockPrinter;
    }

    public Printer<FinallyBlock> finallyBlockPrinter() {
        return finallyBlockPrinter;
    }

    public Printer<Case> casePrinter() {
        return casePrinter;
    }

    public Printer<ForControl> forControlPrinter() {
        return forControlPrinter;
    }

    public Printer<VariableDecls> variableDeclsPrinter() {
        return variableDeclsPrinter;
    }

    public Printer<BlockMember> blockMemberPrinter() {
        return blockMemberPrinter;
    }

    public Printer<ClassDecl> classDeclPrinter() {
        return classDeclPrinter;
    }

    public Printer<InterfaceDecl> interfaceDeclPrinter() {
        return interfaceDeclPrinter;
    }

    public Printer<EnumDecl> enumDeclPrinter() {
        return enumDeclPrinter;
    }

    public Printer<GroupedList<TriggerUsage>> triggerUsagesPrinter() {
        return triggerUsagesPrinter;
    }

    public Printer<CompilationUnit> compilationUnitPrinter() {
        return compilationUnitPrinter;
    }

    /**
     * Prints only the position, not a file name or any message text.
     */
    public Printer<Loc> loc() {
        return loc;
    }

    public Printer<UserError> userErrorPrinter() {
        return userErrorPrinter;
    }

    public Printer<LexicalError> lexicalErrorPrinter() {
        return lexicalErrorPrinter;
    }

    public Printer<SyntaxError> syntaxErrorPrinter() {
        return syntaxErrorPrinter;
    }
}
