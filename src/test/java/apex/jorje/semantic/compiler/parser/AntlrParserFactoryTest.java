/*
 * Parses Apex text with a parser made by AntlrParserFactory and checks the tree it builds, the
 * errors it records and the text the printers produce from it. Each test creates a fresh parser
 * and calls one entry rule: compilationUnit for classes and triggers, anonymousBlockUnit for
 * blocks. Parse errors are collected on the parser instead of thrown, so tests read them after
 * parsing and check their kind and position. Printing goes through the shared printer factory, so
 * several tests also show that a tree prints back to the expected source text.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.services.exception.ParseException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.antlr.runtime.RecognitionException;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

/**
 * Parses whole units through the factory's parser and checks the tree, the printed text and the
 * reported errors.
 */
public class AntlrParserFactoryTest {

    /**
     * Member order matters: testClass reads the enum, property, inner class and method as members
     * 0 to 3. The switch has one case plus a default, so it holds two cases.
     */
    private static final String CLASS = String.join("\n",
            "public with sharing class Foo {",
            "    public enum Color { RED, GREEN }",
            "    public Integer size { get; private set; }",
            "    public class Inner { String name; }",
            "    public void run(String name) {",
            "        switch (size) { case 1: size = 2; break; default: size = 3; }",
            "        try {",
            "            Account a = [SELECT Id FROM Account WHERE Name = :name];",
            "            insert a;",
            "        } catch (DmlException e) {",
            "            throw e;",
            "        }",
            "    }",
            "}");

    private static ApexParser parser(String source) {
        return AntlrParserFactory.create(source);
    }

    private static String print(CompilationUnit unit) {
        // A new PrintContext is made for each call, so no printing state carries over between
        // prints.
        return PrinterUtil.get().getFactory().compilationUnitPrinter().print(unit, new PrintContext());
    }

    private static Loc.RealLoc onlyErrorLoc(ApexParser parser) {
        // Exactly one error must be recorded before the first one is read; its location is cast to
        // RealLoc, so an error without a real position fails here.
        MatcherAssert.assertThat(parser.getParseErrors(), Matchers.hasSize(1));
        return (Loc.RealLoc) parser.getParseErrors().get(0).getLoc();
    }

    @Test
    public void testClass() throws RecognitionException {
        ApexParser parser = parser(CLASS);
        CompilationUnit unit = parser.compilationUnit();

        MatcherAssert.assertThat(parser.getParseErrors(), Matchers.empty());
        // Internal errors are kept apart from parse errors, and both lists must be empty.
        MatcherAssert.assertThat(parser.getInternalErrors(), Matchers.empty());
        CompilationUnit.ClassDeclUnit classUnit = (CompilationUnit.ClassDeclUnit) unit;
        MatcherAssert.assertThat(classUnit.body.name.value, Matchers.is("Foo"));
        MatcherAssert.assertThat(classUnit.body.members.values.get(0), Matchers.instanceOf(BlockMember.InnerEnumMember.class));
        MatcherAssert.assertThat(classUnit.body.members.values.get(1), Matchers.instanceOf(BlockMember.PropertyMember.class));
        MatcherAssert.assertThat(classUnit.body.members.values.get(2), Matchers.instanceOf(BlockMember.InnerClassMember.class));

        BlockMember.MethodMember method = (BlockMember.MethodMember) classUnit.body.members.values.get(3);
        Stmnt.BlockStmnt body = (Stmnt.BlockStmnt) method.methodDecl.stmnt.get();
        MatcherAssert.assertThat(((Stmnt.SwitchStatement) body.stmnts.values.get(0)).cases, Matchers.hasSize(2));
        Stmnt.TryCatchFinallyBlock tryBlock = (Stmnt.TryCatchFinallyBlock) body.stmnts.values.get(1);
        MatcherAssert.assertThat(tryBlock.catchBlocks, Matchers.hasSize(1));

        Stmnt.BlockStmnt tryBody = (Stmnt.BlockStmnt) tryBlock.tryBlock;
        Stmnt.VariableDeclStmnt query = (Stmnt.VariableDeclStmnt) tryBody.stmnts.values.get(0);
        // The assignment is optional on a declaration and is present here, so get() returns the
        // SOQL expression.
        Expr.SoqlExpr soql = (Expr.SoqlExpr) query.variableDecls.decls.get(0).assignment.get();
        // The raw query keeps the text between the brackets as written, including the bind.
        MatcherAssert.assertThat(soql.rawQuery, Matchers.is("SELECT Id FROM Account WHERE Name = :name"));
        WhereExpr.WhereCompare where = (WhereExpr.WhereCompare) soql.query.where.get();
        // ":name" is parsed as a bind of an Apex variable, not as a literal value.
        MatcherAssert.assertThat(where.value, Matchers.instanceOf(QueryValue.QueryBind.class));
        MatcherAssert.assertThat(tryBody.stmnts.values.get(1), Matchers.instanceOf(Stmnt.DmlInsertStmnt.class));

        String printed = print(unit);
        MatcherAssert.assertThat(printed, Matchers.containsString("public with sharing class Foo"));
        // The printer puts a newline after the switch's opening brace, before the first case.
        MatcherAssert.assertThat(printed, Matchers.containsString("switch (size) {\ncase 1: "));
        MatcherAssert.assertThat(printed, Matchers.containsString("public Integer size { get; private set; }"));
        MatcherAssert.assertThat(printed, Matchers.containsString("[SELECT Id FROM Account WHERE Name = :"));
        MatcherAssert.assertThat(printed, Matchers.containsString("insert a;"));
        MatcherAssert.assertThat(printed, Matchers.containsString("throw e;"));
    }

    @Test
    public void testTrigger() throws RecognitionException {
        ApexParser parser = parser("trigger T on Account (before insert, after update) { for (Account a : Trigger.new) { a.Name = 'x'; } }");
        CompilationUnit.TriggerDeclUnit unit = (CompilationUnit.TriggerDeclUnit) parser.compilationUnit();

        MatcherAssert.assertThat(parser.getParseErrors(), Matchers.empty());
        MatcherAssert.assertThat(unit.name.value, Matchers.is("T"));
        MatcherAssert.assertThat(unit.target.value, Matchers.is("Account"));
        // Usages are kept in header order, each split into its when and its action: before insert
        // first, then after update.
        MatcherAssert.assertThat(unit.usages.values.get(0).when, Matchers.instanceOf(TriggerWhen.TriggerBefore.class));
        MatcherAssert.assertThat(unit.usages.values.get(0).action, Matchers.instanceOf(TriggerAction.TriggerInsert.class));
        MatcherAssert.assertThat(unit.usages.values.get(1).when, Matchers.instanceOf(TriggerWhen.TriggerAfter.class));
        MatcherAssert.assertThat(unit.usages.values.get(1).action, Matchers.instanceOf(TriggerAction.TriggerUpdate.class));
        MatcherAssert.assertThat(print(unit), Matchers.containsString("for (Account a : Trigger.new)"));
    }

    @Test
    public void testAnonymousBlock() throws RecognitionException {
        ApexParser parser = parser("Integer i = 1; i++; System.debug(i);");
        CompilationUnit.AnonymousBlockUnit unit = (CompilationUnit.AnonymousBlockUnit) parser.anonymousBlockUnit();

        MatcherAssert.assertThat(parser.getParseErrors(), Matchers.empty());
        // A block yields three members for three statements: the declaration is a field member and
        // the other two are statement members.
        MatcherAssert.assertThat(unit.members, Matchers.hasSize(3));
        // A declaration at the top of a block is a field of the block's class.
        MatcherAssert.assertThat(unit.members.get(0), Matchers.instanceOf(BlockMember.FieldMember.class));
        MatcherAssert.assertThat(unit.members.get(1), Matchers.instanceOf(BlockMember.StmntBlockMember.class));
        // Printed members are joined with newlines and the text has no trailing newline.
        MatcherAssert.assertThat(print(unit), Matchers.is("Integer i = 1;\ni++;\nSystem.debug(i);"));
    }

    @Test
    public void testBitwiseLevelsAndDoLoopPrintBack() throws RecognitionException {
        // "&" binds tighter than "|", so no brackets are printed; a do loop ends with a semicolon.
        String source = "Integer i = 1 | 2 & 3;\ndo\n{\n    i--;\n}while(i > 0);";
        ApexParser parser = parser(source);
        CompilationUnit unit = parser.anonymousBlockUnit();

        MatcherAssert.assertThat(parser.getParseErrors(), Matchers.empty());
        // The printed text must match the source exactly, spacing and line breaks included.
        MatcherAssert.assertThat(print(unit), Matchers.is(source));
    }

    @Test
    public void testUnknownSymbol() throws RecognitionException {
        ApexParser parser = parser("public class Foo {\n  Integer i; #\n}");
        parser.compilationUnit();

        Loc.RealLoc loc = onlyErrorLoc(parser);
        UserError.Lexical error = (UserError.Lexical) parser.getParseErrors().get(0).getUserError();
        MatcherAssert.assertThat(error.error, Matchers.instanceOf(LexicalError.InvalidSymbol.class));
        MatcherAssert.assertThat(loc.line, Matchers.is(2));
        MatcherAssert.assertThat(loc.column, Matchers.is(14));
    }

    @Test
    public void testMissingToken() throws RecognitionException {
        ApexParser parser = parser("public class Foo {\n  Integer i = (1 + 2;\n}");
        parser.compilationUnit();

        Loc.RealLoc loc = onlyErrorLoc(parser);
        UserError.Syntax error = (UserError.Syntax) parser.getParseErrors().get(0).getUserError();
        MatcherAssert.assertThat(error.error, Matchers.instanceOf(SyntaxError.UnexpectedSyntaxError.class));
        MatcherAssert.assertThat(loc.line, Matchers.is(2));
        // The error is at the semicolon in column 21, where the closing bracket is still missing,
        // not at the opening bracket.
        MatcherAssert.assertThat(loc.column, Matchers.is(21));
    }

    @Test
    public void testMixedCaseKeywords() throws RecognitionException {
        ApexParser parser = parser("PUBLIC Class Foo { StAtIc VOID m() { iF (TRUE) { ReTuRn; } } }");
        // Keywords are matched whatever their case; PUBLIC belongs to the class, so the method's
        // only modifier is StAtIc, and the name m keeps its own case.
        CompilationUnit.ClassDeclUnit unit = (CompilationUnit.ClassDeclUnit) parser.compilationUnit();

        MatcherAssert.assertThat(parser.getParseErrors(), Matchers.<ParseException>empty());
        BlockMember.MethodMember method = (BlockMember.MethodMember) unit.body.members.values.get(0);
        MatcherAssert.assertThat(method.methodDecl.modifiers, Matchers.hasSize(1));
        MatcherAssert.assertThat(method.methodDecl.name.value, Matchers.is("m"));
    }
}
