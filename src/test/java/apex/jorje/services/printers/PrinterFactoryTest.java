/*
 * Tests the printers from PrinterUtil's factory on hand-built syntax trees. The first test builds
 * a class with a field and a method whose if block returns a SOQL query that binds a variable,
 * prints the whole unit, and then checks what the print left in the PrintContext: the bind list
 * and the queried entity. The second test prints binary and method call expressions and checks
 * where the printer adds parentheses around operands.
 */
package apex.jorje.services.printers;

import static apex.jorje.data.JadtFactory.identifier;
import static apex.jorje.data.JadtFactory.identifiers;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.WhereExpr;

import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.Optional;

import org.testng.annotations.Test;

public class PrinterFactoryTest {
    /**
     * One synthetic location is shared by all nodes; the assertions check printed text and context
     * contents, not positions.
     */
    private static final Loc LOC = Loc._SyntheticLoc();

    @Test
    public void testPrintsClassAndCollectsBind() {
        // The same Expr instance is both the operand of the if condition and the query bind, so
        // the final bind check can use sameInstance.
        Expr name = JadtFactory.variableExpr(Optional.empty(), identifier("name"));
        // Parsed form of select Id from Account where Name = :name limit 1: the select, from and
        // where clauses are filled, QueryNumber one becomes LIMIT 1, and the other clauses are
        // left empty.
        Query query = Query._Query(
                SelectClause._SelectColumnClause(ImmutableList.of(SelectExpr._SelectColumnExpr(Field._FieldRef(field("Id")), Optional.empty()))),
                FromClause._FromClause(ImmutableList.of(FromExpr._FromExpr(field("Account"), Optional.empty())), Optional.empty()),
                Optional.of(WhereExpr._WhereCompare(Field._FieldRef(field("Name")), QueryOp._Equal(), QueryValue._QueryBind(name))),
                Optional.empty(), Optional.empty(), Optional.empty(), ImmutableList.of(),
                Optional.of(QueryValue._QueryNumber(BigDecimal.ONE)), Optional.empty(), Optional.empty(), Optional.empty(), false);
        // if (name != null) with a block that returns the query; there is no else part.
        Stmnt ifElse = Stmnt._IfElseBlock(ImmutableList.of(IfBlock._IfBlock(LOC,
                Expr._BooleanExpr(name, BooleanOp._NotEqual(LOC), Expr._LiteralExpr(Literal._NullLiteral(LOC))),
                block(Stmnt._ReturnStmnt(LOC, Optional.of(Expr._SoqlExpr(LOC, "[select id from account where name = :name limit 1]", query)))))),
                Optional.empty());
        // private String name; a single declarator with no initializer.
        BlockMember field = BlockMember._FieldMember(VariableDecls._VariableDecls(ImmutableList.of(Modifier._PrivateModifier(LOC)),
                type("String"), ImmutableList.of(VariableDecl._VariableDecl(identifier("name"), Optional.empty()))));
        // public List<Account> find() with no parameters, whose body is the if block followed by
        // return null.
        BlockMember method = BlockMember._MethodMember(MethodDecl._MethodDecl(ImmutableList.of(Modifier._PublicModifier(LOC)),
                Optional.of(TypeRef._ClassTypeRef(Optional.empty(), identifiers("List"), Optional.of(ImmutableList.of(type("Account"))))),
                identifier("find"), GroupedList._GroupedList(LOC, ImmutableList.of()),
                Optional.of(block(ifElse, Stmnt._ReturnStmnt(LOC, Optional.of(Expr._LiteralExpr(Literal._NullLiteral(LOC))))))));
        // public class Foo with no superclass or interfaces, holding the field and then the method
        // in that order.
        CompilationUnit unit = CompilationUnit._ClassDeclUnit(ClassDecl._ClassDecl(LOC, ImmutableList.of(Modifier._PublicModifier(LOC)),
                identifier("Foo"), Optional.empty(), Optional.empty(), ImmutableList.of(),
                GroupedList._GroupedList(LOC, ImmutableList.of(field, method))));

        // The expected name tmpVar1 assumes that this new context has printed no bind before.
        PrintContext ctx = new PrintContext();
        String text = PrinterUtil.get().getFactory().compilationUnitPrinter().print(unit, ctx);

        // The bind :name is printed as :tmpVar1, with the original expression kept in the context.
        // Indentation is four spaces per level, and no newline follows the closing brace.
        assertThat(text, is("public class Foo {\n"
                + "    private String name;\n"
                + "    public List<Account> find() {\n"
                + "        if (name != null) {\n"
                + "            return [SELECT Id FROM Account WHERE Name = :tmpVar1 LIMIT 1];\n"
                + "        }\n"
                + "        return null;\n"
                + "    }\n"
                + "}"));
        // Exactly one bind is recorded, named tmpVar1, and it holds the original name expression
        // itself rather than an equal copy.
        assertThat(ctx.getBindExprs().size(), is(1));
        assertThat(ctx.getBindExprs().get(0).name, is("tmpVar1"));
        assertThat(ctx.getBindExprs().get(0).expr, sameInstance(name));
        // The context also records the FROM entity of the printed query, here Account.
        assertThat(ctx.getEntity().field.value, is("Account"));
    }

    @Test
    public void testBracketsLooserOperands() {
        Expr a = JadtFactory.variableExpr(Optional.empty(), identifier("a"));
        Expr b = JadtFactory.variableExpr(Optional.empty(), identifier("b"));
        Expr difference = Expr._BinaryExpr(a, BinaryOp._Subtraction(LOC), b);
        Printer<Expr> printer = PrinterUtil.get().getFactory().exprPrinter();
        // One context serves all three prints, since only the returned text is checked here.
        PrintContext ctx = new PrintContext();

        // The right operand of a subtraction is bracketed even at equal precedence, because
        // dropping the brackets would read as (a - a) - b.
        assertThat(printer.print(Expr._BinaryExpr(a, BinaryOp._Subtraction(LOC), difference), ctx), is("a - (a - b)"));
        // A bitwise or inside a bitwise and is bracketed, so the printer treats | as binding
        // looser than &.
        assertThat(printer.print(Expr._BinaryExpr(a, BinaryOp._BitwiseAnd(LOC),
                Expr._BinaryExpr(a, BinaryOp._BitwiseOr(LOC), b)), ctx), is("a & (a | b)"));
        // A binary expression used as a method call target is bracketed, giving (a - b).abs()
        // rather than a - b.abs().
        assertThat(printer.print(Expr._MethodCallExpr(Optional.of(DottedExpr._DottedExpr(difference)), identifiers("abs"),
                GroupedList._GroupedList(LOC, ImmutableList.of())), ctx), is("(a - b).abs()"));
    }

    /**
     * Unqualified SOQL field name, used both for the selected and compared columns and for the
     * FROM entity.
     */
    private static FieldIdentifier field(String name) {
        return FieldIdentifier._FieldIdentifier(Optional.empty(), identifier(name));
    }

    /**
     * Class type reference with no type arguments.
     */
    private static TypeRef type(String name) {
        return TypeRef._ClassTypeRef(Optional.empty(), identifiers(name), Optional.empty());
    }

    /**
     * Wraps the statements, in order, in one braced block.
     */
    private static Stmnt block(Stmnt... stmnts) {
        return Stmnt._BlockStmnt(GroupedList._GroupedList(LOC, ImmutableList.copyOf(stmnts)));
    }
}
