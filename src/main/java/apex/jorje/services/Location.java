/*
 * Maps parser tree nodes, trigger usages and lexical or syntax errors to a source location (Loc),
 * dispatching on each sum type through its match visitor. A null node maps to a synthetic
 * location, and most variants return the loc they carry. Nodes without a usable loc of their own
 * get a span built by from(Loc, Loc), which takes the start position and start index of one
 * location and the end index of another. Compound expressions take the location of their left or
 * inner operand, not of the whole expression. Two helpers compare locations by line and column and
 * tell real locations from synthetic ones; the class keeps no state.
 */
package apex.jorje.services;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;

import com.google.common.collect.Iterables;

import java.util.Optional;

public class Location {
  public static final Loc ANONYMOUS_BLOCK = Loc._RealLoc(0, 0, 1, 1);

  /**
   * Never instantiated; all members are static.
   */
  private Location() {}

  /**
   * Null gives a synthetic location. Block, if-else and variable declaration statements build a
   * span from their parts; every other statement kind returns its own loc.
   */
  public static Loc from(Stmnt stmnt) {
    return stmnt == null ? Loc._SyntheticLoc() : stmnt.match(new Stmnt.MatchBlock<Loc>() {
      @Override
      public Loc _case(Stmnt.BlockStmnt x) {
        // Uses the loc of the block's statement container, falling back to a synthetic location
        // when that field is null.
        return Optional.ofNullable(x.stmnts)
            .map(stmnts -> stmnts.loc)
            .orElse(Loc._SyntheticLoc());
      }

      @Override
      public Loc _case(Stmnt.ExpressionStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.ReturnStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.ThrowStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.BreakStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.ContinueStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DmlInsertStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DmlUpdateStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DmlUpsertStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DmlDeleteStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DmlUndeleteStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DmlMergeStmnt x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.WhileLoop x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.DoLoop x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.IfElseBlock x) {
        // The assert runs only with assertions enabled; without them an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        assert !x.ifBlocks.isEmpty();
        return from(from(x.ifBlocks.get(0)), from(Iterables.getLast(x.ifBlocks)));
      }

      @Override
      public Loc _case(Stmnt.RunAsBlock x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.TryCatchFinallyBlock x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.VariableDeclStmnt x) {
        assert !x.variableDecls.decls.isEmpty();
        // Runs from the declared type to the name of the last declared variable. For "Integer a, b
        // = 2" the span ends at b, so the last initializer is not covered.
        return from(from(x.variableDecls.type), from(Iterables.getLast(x.variableDecls.decls).name));
      }

      @Override
      public Loc _case(Stmnt.ForLoop x) {
        return x.loc;
      }

      @Override
      public Loc _case(Stmnt.SwitchStatement x) {
        return x.loc;
      }
    });
  }

  /**
   * Null gives a synthetic location, so a missing branch in an if-else never throws here.
   */
  private static Loc from(IfBlock ifBlock) {
    return ifBlock == null ? Loc._SyntheticLoc() : ifBlock.loc;
  }

  /**
   * Null gives a synthetic location. Operator expressions recurse into their left or inner
   * operand, so "a + b" and "-x" get the locations of a and x alone. Dotted names are spanned, and
   * the remaining kinds return their own loc.
   */
  public static Loc from(Expr expr) {
    return expr == null ? Loc._SyntheticLoc() : expr.match(new Expr.MatchBlock<Loc>() {
      @Override
      public Loc _case(Expr.AssignmentExpr x) {
        return from(x.left);
      }

      @Override
      public Loc _case(Expr.TernaryExpr x) {
        return from(x.condition);
      }

      @Override
      public Loc _case(Expr.PrefixExpr x) {
        return from(x.expr);
      }

      @Override
      public Loc _case(Expr.BinaryExpr x) {
        return from(x.left);
      }

      @Override
      public Loc _case(Expr.InstanceOf x) {
        return from(x.expr);
      }

      @Override
      public Loc _case(Expr.BooleanExpr x) {
        return from(x.left);
      }

      @Override
      public Loc _case(Expr.TriggerVariableExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.PackageVersionExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.PostfixExpr x) {
        return from(x.expr);
      }

      @Override
      public Loc _case(Expr.ArrayExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.VariableExpr x) {
        assert !x.names.isEmpty();
        // Spans the dotted name from first to last segment, so for a.b.c it starts at a and ends
        // at c.
        return from(x.names.get(0).loc, Iterables.getLast(x.names).loc);
      }

      @Override
      public Loc _case(Expr.MethodCallExpr x) {
        assert !x.names.isEmpty();
        // Spans only the qualified name parts, from the first segment to the last, in the same way
        // as variable expressions.
        return from(x.names.get(0).loc, Iterables.getLast(x.names).loc);
      }

      @Override
      public Loc _case(Expr.JavaMethodCallExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.JavaVariableExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.SuperMethodCallExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.SuperVariableExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.ThisMethodCallExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.ThisVariableExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.ClassRefExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.LiteralExpr x) {
        return from(x.literal);
      }

      @Override
      public Loc _case(Expr.NewExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.NestedExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.SoqlExpr x) {
        return x.loc;
      }

      @Override
      public Loc _case(Expr.SoslExpr x) {
        return x.loc;
      }
    });
  }

  /**
   * Every literal kind carries its own loc; null gives a synthetic location.
   */
  public static Loc from(Literal literal) {
    return literal == null ? Loc._SyntheticLoc() : literal.match(new Literal.MatchBlock<Loc>() {
      @Override
      public Loc _case(Literal.StringLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.IntegerLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.LongLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.DoubleLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.DecimalLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.NullLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.TrueLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(Literal.FalseLiteral x) {
        return x.loc;
      }
    });
  }

  public static Loc from(TypeRef tr) {
    return tr == null ? Loc._SyntheticLoc() : tr.match(new TypeRef.MatchBlock<Loc>() {
      @Override
      public Loc _case(TypeRef.ClassTypeRef x) {
        assert !x.className.isEmpty();
        // Spans the dotted class name segments, so a two-part name runs from the start of the
        // first segment to the end of the second.
        return from(x.className.get(0).loc, Iterables.getLast(x.className).loc);
      }

      @Override
      public Loc _case(TypeRef.ArrayTypeRef x) {
        return x.loc;
      }
    });
  }

  /**
   * Declaration units resolve to the loc of the declared name only, not the whole body. Anonymous
   * blocks get the fixed constant and invalid units a synthetic location.
   */
  public static Loc from(CompilationUnit cu) {
    return cu == null ? Loc._SyntheticLoc() : cu.match(new CompilationUnit.MatchBlock<Loc>() {
      @Override
      public Loc _case(CompilationUnit.TriggerDeclUnit x) {
        return x.name.loc;
      }

      @Override
      public Loc _case(CompilationUnit.AnonymousBlockUnit x) {
        return ANONYMOUS_BLOCK;
      }

      @Override
      public Loc _case(CompilationUnit.EnumDeclUnit x) {
        return x.body.name.loc;
      }

      @Override
      public Loc _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.name.loc;
      }

      @Override
      public Loc _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.name.loc;
      }

      @Override
      public Loc _case(CompilationUnit.InvalidDeclUnit x) {
        return Loc._SyntheticLoc();
      }
    });
  }

  /**
   * Null gives a synthetic location.
   */
  public static Loc from(Identifier name) {
    return name == null ? Loc._SyntheticLoc() : name.loc;
  }

  /**
   * Unlike the tree overloads there is no null check, so calling match on a null error throws
   * NullPointerException.
   */
  public static Loc from(LexicalError error) {
    return error.match(new LexicalError.MatchBlock<Loc>() {
      @Override
      public Loc _case(LexicalError.UnexpectedLexicalError x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.UnrecognizedSymbol x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.UnexpectedSymbol x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.SymbolNotInExpectedSet x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.SymbolInUnexpectedSet x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.SymbolNotInRange x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.UnterminatedString x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.UnterminatedComment x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.InvalidIdentifier x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.InvalidControlChar x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.InvalidSymbol x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.InvalidTime x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.InvalidDate x) {
        return x.loc;
      }

      @Override
      public Loc _case(LexicalError.InvalidDateTime x) {
        return x.loc;
      }
    });
  }

  /**
   * Like the lexical overload, this requires a non-null error.
   */
  public static Loc from(SyntaxError error) {
    return error.match(new SyntaxError.MatchBlock<Loc>() {
      @Override
      public Loc _case(SyntaxError.UnexpectedSyntaxError x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.UnexpectedEOF x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.IllegalStringLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.UnexpectedToken x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.IllegalIntegerLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.IllegalLongLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.IllegalDoubleLiteral x) {
        return x.loc;
      }

      @Override
      public Loc _case(SyntaxError.IllegalDecimalLiteral x) {
        return x.loc;
      }
    });
  }

  /**
   * Compares line, then column, and ignores the character indices; the last two clauses together
   * mean column <=. For example, (3,5) vs (3,7) is true and (4,1) vs (3,9) is false. A synthetic
   * location on either side always yields true.
   */
  public static boolean lessThanOrEqual(Loc left, Loc right) {
    return left.match(new Loc.MatchBlock<Boolean>() {
      @Override
      public Boolean _case(Loc.RealLoc left) {
        return right.match(new Loc.MatchBlock<Boolean>() {
          @Override
          public Boolean _case(Loc.RealLoc right) {
            return (left.line < right.line) ||
                (left.line == right.line && left.column < right.column) ||
                (left.line == right.line && left.column == right.column);
          }

          @Override
          public Boolean _case(Loc.SyntheticLoc right) {
            return true;
          }
        });
      }

      @Override
      public Boolean _case(Loc.SyntheticLoc left) {
        return true;
      }
    });
  }

  /**
   * Unwraps the user error and delegates to the lexical or syntax overload.
   */
  public static Loc from(UserError error) {
    return error.match(new UserError.MatchBlock<Loc>() {
      @Override
      public Loc _case(UserError.Lexical x) {
        return from(x.error);
      }

      @Override
      public Loc _case(UserError.Syntax x) {
        return from(x.error);
      }
    });
  }

  /**
   * With two real locations, the result keeps the start's line, column and start index and takes
   * the end's end index. For example, RealLoc(10, 14, 2, 3) with RealLoc(20, 25, 2, 13) gives
   * RealLoc(10, 25, 2, 3). If one side is synthetic the other is returned unchanged, so two
   * synthetic locations give a synthetic one. Nothing checks that the end comes after the start.
   */
  public static Loc from(Loc startLoc, Loc endLoc) {
    return startLoc.match(new Loc.MatchBlock<Loc>() {
      @Override
      public Loc _case(Loc.RealLoc realStartLoc) {
        return endLoc.match(new Loc.MatchBlock<Loc>() {
          @Override
          public Loc _case(Loc.RealLoc realEndLoc) {
            int startLine = realStartLoc.line;
            int startColumn = realStartLoc.column;
            int startIndex = realStartLoc.startIndex;
            int endIndex = realEndLoc.endIndex;
            return Loc._RealLoc(startIndex, endIndex, startLine, startColumn);
          }

          @Override
          public Loc _case(Loc.SyntheticLoc x) {
            return startLoc;
          }
        });
      }

      @Override
      public Loc _case(Loc.SyntheticLoc x) {
        return endLoc;
      }
    });
  }

  /**
   * Spans the timing keyword through the action keyword, as in "before insert". The usage and its
   * parts must be non-null, since there is no null check.
   */
  public static Loc from(TriggerUsage usage) {
    return from(from(usage.when), from(usage.action));
  }

  /**
   * Returns the loc of the before or after keyword.
   */
  private static Loc from(TriggerWhen when) {
    return when.match(new TriggerWhen.MatchBlock<Loc>() {
      @Override
      public Loc _case(TriggerWhen.TriggerBefore x) {
        return x.loc;
      }

      @Override
      public Loc _case(TriggerWhen.TriggerAfter x) {
        return x.loc;
      }
    });
  }

  /**
   * Returns the loc of the insert, update, delete or undelete keyword.
   */
  private static Loc from(TriggerAction action) {
    return action.match(new TriggerAction.MatchBlock<Loc>() {
      @Override
      public Loc _case(TriggerAction.TriggerInsert x) {
        return x.loc;
      }

      @Override
      public Loc _case(TriggerAction.TriggerUpdate x) {
        return x.loc;
      }

      @Override
      public Loc _case(TriggerAction.TriggerDelete x) {
        return x.loc;
      }

      @Override
      public Loc _case(TriggerAction.TriggerUndelete x) {
        return x.loc;
      }
    });
  }

  /**
   * True only for RealLoc. Synthetic locations mark positions with no source text.
   */
  public static boolean isReal(Loc loc) {
    return loc.match(new Loc.MatchBlock<Boolean>() {
      @Override
      public Boolean _case(Loc.RealLoc x) {
        return true;
      }

      @Override
      public Boolean _case(Loc.SyntheticLoc x) {
        return false;
      }
    });
  }
}
