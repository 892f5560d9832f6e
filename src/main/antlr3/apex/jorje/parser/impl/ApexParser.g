/*
 * Parser for Apex, with SOQL and SOSL inside square brackets. Every rule builds the data AST
 * (apex.jorje.data.*) through its factories. Errors go to the lists of BaseApexParser: a failing
 * rule reports, recovers and leaves its value null, and parsing goes on.
 */
parser grammar ApexParser;

options {
    tokenVocab = ApexLexer;
    superClass = BaseApexParser;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.*;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.*;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
}

@members {
    /**
     * The lexer keeps its errors in lists of its own; from the first entry rule on it writes into
     * the parser's lists, which then hold every error of the source.
     */
    private void shareErrorReporters() {
        if (input.getTokenSource() instanceof ErrorLogger) {
            ErrorLogger lexer = (ErrorLogger) input.getTokenSource();
            if (lexer.getParseErrors() != getParseErrors()) {
                getParseErrors().addAll(0, lexer.getParseErrors());
                getInternalErrors().addAll(0, lexer.getInternalErrors());
                lexer.setSyntaxErrorReporter(getParseErrors());
                lexer.setInternalErrorReporter(getInternalErrors());
            }
        }
    }

    /**
     * From the start token to the last token matched.
     */
    private Loc loc(Token start) {
        Token end = input.LT(-1);
        return tokenLoc(start, end == null || end.getTokenIndex() < start.getTokenIndex() ? start : end);
    }

    private boolean isWord(int i, String word) {
        Token t = input.LT(i);
        return t != null && t.getType() != EOF && word.equalsIgnoreCase(t.getText());
    }

    private boolean isRunAs() {
        return isWord(1, "system") && input.LA(2) == DOT && isWord(3, "runas") && input.LA(4) == LPAREN;
    }

    private boolean isPackageVersion() {
        return isWord(1, "package") && input.LA(2) == DOT && isWord(3, "version") && input.LA(4) == DOT;
    }

    private CustomRecognitionException unexpectedToken(Token t) {
        return new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(tokenLoc(t), t.getText())));
    }

    private String string(Token t, boolean isLike) throws RecognitionException {
        return StringToken.escape(tokenLoc(t), t.getText(), getVersion(), isLike);
    }

    private static String lower(Identifier id) {
        return id == null ? "" : id.value.toLowerCase(Locale.ROOT);
    }

    private static <T> void add(List<T> list, T value) {
        if (value != null) {
            list.add(value);
        }
    }

    /**
     * Names after a receiver read as a variable; with no names the receiver stands alone.
     */
    private static Expr reference(Expr base, List<Identifier> names) {
        return names.isEmpty() ? base : Expr._VariableExpr(dotted(base), names);
    }

    private static Optional<DottedExpr> dotted(Expr base) {
        return base == null ? Optional.<DottedExpr>empty() : Optional.of(DottedExpr._DottedExpr(base));
    }

    private Expr methodCall(Expr base, List<Identifier> names, GroupedList<Expr> arguments, Token open)
            throws RecognitionException {
        if (names.isEmpty()) {
            throw unexpectedToken(open);
        }
        return Expr._MethodCallExpr(dotted(base), names, arguments);
    }

    /**
     * The element types of a List, Set or Map creator, or null for any other type.
     */
    private static List<TypeRef> collectionTypes(TypeRef type, String collection) {
        if (type instanceof TypeRef.ClassTypeRef) {
            TypeRef.ClassTypeRef ref = (TypeRef.ClassTypeRef) type;
            if (!ref.javaRef.isPresent() && ref.className.size() == 1 && ref.typeArguments.isPresent()
                    && ref.className.get(0).value.equalsIgnoreCase(collection)) {
                return ref.typeArguments.get();
            }
        }
        return null;
    }

    private ObjectCreator parenthesisCreator(TypeRef type, GroupedList<Expr> arguments) {
        Optional<Expr> first = arguments == null || arguments.values.isEmpty()
                ? Optional.<Expr>empty()
                : Optional.ofNullable(arguments.values.get(0));
        if (collectionTypes(type, "list") != null) {
            return ObjectCreator._ListInitCreator(collectionTypes(type, "list"), first);
        } else if (collectionTypes(type, "set") != null) {
            return ObjectCreator._SetInitCreator(collectionTypes(type, "set"), first);
        } else if (collectionTypes(type, "map") != null) {
            return ObjectCreator._MapInitCreator(collectionTypes(type, "map"), first);
        }
        return ObjectCreator._NormalObjectCreator(type, arguments);
    }

    /**
     * A brace initializer: key and value pairs for a Map, plain values for a List, a Set or an
     * array.
     */
    private ObjectCreator braceCreator(TypeRef type, Token open, List<Expr> keys, List<Expr> values, Token close) {
        Loc loc = tokenLoc(open, close);
        if (collectionTypes(type, "map") != null) {
            List<MapLiteralKeyValue> pairs = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) {
                pairs.add(MapLiteralKeyValue._MapLiteralKeyValue(keys.get(i), values.get(i)));
            }
            return ObjectCreator._MapLiteralCreator(collectionTypes(type, "map"), GroupedList._GroupedList(loc, pairs));
        } else if (collectionTypes(type, "set") != null) {
            return ObjectCreator._SetLiteralCreator(collectionTypes(type, "set"), GroupedList._GroupedList(loc, keys));
        } else if (collectionTypes(type, "list") != null) {
            return ObjectCreator._ListLiteralCreator(collectionTypes(type, "list"), GroupedList._GroupedList(loc, keys));
        }
        return ObjectCreator._ListLiteralCreator(singleType(type), GroupedList._GroupedList(loc, keys));
    }

    private static List<TypeRef> singleType(TypeRef type) {
        TypeRef element = type instanceof TypeRef.ArrayTypeRef ? ((TypeRef.ArrayTypeRef) type).heldType : type;
        List<TypeRef> types = new ArrayList<>();
        types.add(element);
        return types;
    }

    private static FieldIdentifier fieldIdentifier(FieldIdentifier entity, Identifier field) {
        return FieldIdentifier._FieldIdentifier(Optional.ofNullable(entity), field);
    }

    /**
     * DISTANCE(field, GEOLOCATION(latitude, longitude), 'unit') is a distance, a function of one
     * field named like an aggregate is the aggregate, and any other function of fields is a plain
     * function.
     */
    private Field function(Identifier name, List<Object> arguments) throws RecognitionException {
        if (lower(name).equals("distance")) {
            return distance(arguments);
        }
        if (lower(name).equals("geolocation")) {
            return geolocation(name, arguments);
        }
        List<Field> fields = new ArrayList<>();
        for (Object argument : arguments) {
            if (!(argument instanceof Field)) {
                throw unexpectedToken(input.LT(-1));
            }
            fields.add((Field) argument);
        }
        if (fields.size() == 1) {
            switch (lower(name)) {
                case "avg": return Field._FieldAggregate(AggregateFunction._Avg(), fields.get(0));
                case "count": return Field._FieldAggregate(AggregateFunction._Count(), fields.get(0));
                case "count_distinct": return Field._FieldAggregate(AggregateFunction._CountDistinct(), fields.get(0));
                case "min": return Field._FieldAggregate(AggregateFunction._Min(), fields.get(0));
                case "max": return Field._FieldAggregate(AggregateFunction._Max(), fields.get(0));
                case "sum": return Field._FieldAggregate(AggregateFunction._Sum(), fields.get(0));
                default: break;
            }
        }
        return Field._FieldFunction(name, fields);
    }

    /**
     * The coordinates of each GEOLOCATION(latitude, longitude), which a function of fields cannot
     * hold; DISTANCE takes them from here.
     */
    private final java.util.Map<Field, List<QueryValue>> geolocations = new java.util.IdentityHashMap<>();

    private Field geolocation(Identifier name, List<Object> arguments) throws RecognitionException {
        List<QueryValue> coordinates = new ArrayList<>();
        for (Object argument : arguments) {
            if (!(argument instanceof QueryValue)) {
                throw unexpectedToken(input.LT(-1));
            }
            coordinates.add((QueryValue) argument);
        }
        if (coordinates.size() != 2) {
            throw unexpectedToken(input.LT(-1));
        }
        Field location = Field._FieldFunction(name, new ArrayList<Field>());
        geolocations.put(location, coordinates);
        return location;
    }

    private Field distance(List<Object> arguments) throws RecognitionException {
        if (arguments.size() == 3 && arguments.get(0) instanceof Field.FieldRef
                && arguments.get(1) instanceof Field.FieldFunction
                && arguments.get(2) instanceof QueryValue.QueryString) {
            Field.FieldFunction location = (Field.FieldFunction) arguments.get(1);
            List<QueryValue> coordinates = geolocations.get(location);
            if (coordinates != null) {
                return Field._FieldDistance(((Field.FieldRef) arguments.get(0)).field, coordinates.get(0),
                        coordinates.get(1), ((QueryValue.QueryString) arguments.get(2)).value);
            }
        }
        throw unexpectedToken(input.LT(-1));
    }

    private static boolean isCountAll(List<SelectExpr> exprs) {
        if (exprs.size() == 1 && exprs.get(0) instanceof SelectExpr.SelectColumnExpr) {
            SelectExpr.SelectColumnExpr column = (SelectExpr.SelectColumnExpr) exprs.get(0);
            return !column.alias.isPresent() && column.field instanceof Field.FieldFunction
                    && lower(((Field.FieldFunction) column.field).function).equals("count")
                    && ((Field.FieldFunction) column.field).arguments.isEmpty();
        }
        return false;
    }

    private static GroupByClause groupBy(List<Field> fields) {
        if (fields.size() == 1 && fields.get(0) instanceof Field.FieldFunction) {
            Field.FieldFunction function = (Field.FieldFunction) fields.get(0);
            if (lower(function.function).equals("rollup")) {
                return GroupByClause._GroupByRollup(function.arguments);
            } else if (lower(function.function).equals("cube")) {
                return GroupByClause._GroupByCube(function.arguments);
            }
        }
        return GroupByClause._GroupByFields(fields);
    }

    /**
     * A bare word as a query value: a date formula such as LAST_N_DAYS:7, or a currency such as
     * USD100.50.
     */
    private QueryValue wordValue(Token word, Token n, Token fraction) throws RecognitionException {
        String text = word.getText();
        if (DateFormulaEnum.isDateFormula(text)) {
            Optional<Integer> count = n == null ? Optional.<Integer>empty() : Optional.of(parseInteger(n));
            return QueryValue._QueryDateFormula(DateFormulaEnum.valueOf(text.toUpperCase(Locale.ROOT)), count);
        }
        if (n == null && text.length() > 3 && text.substring(0, 3).chars().allMatch(Character::isLetter)
                && text.substring(3).chars().allMatch(Character::isDigit)) {
            String amount = text.substring(3) + (fraction == null ? "" : "." + fraction.getText());
            return QueryValue._QueryCurrency(text.substring(0, 3), new BigDecimal(amount));
        }
        throw unexpectedToken(word);
    }

    private DataCategoryOp dataCategoryOp(Identifier op) throws RecognitionException {
        switch (lower(op)) {
            case "at": return DataCategoryOp._At();
            case "above": return DataCategoryOp._Above();
            case "below": return DataCategoryOp._Below();
            case "above_or_below": return DataCategoryOp._AboveOrBelow();
            default: throw unexpectedToken(input.LT(-1));
        }
    }

    private UpdateStats updateStats(Identifier word) throws RecognitionException {
        switch (lower(word)) {
            case "tracking": return UpdateStats._UpdateTracking();
            case "viewstat": return UpdateStats._UpdateViewstat();
            default: throw unexpectedToken(input.LT(-1));
        }
    }

    private void expectWord(Identifier id, String word) throws RecognitionException {
        if (!lower(id).equals(word)) {
            throw unexpectedToken(input.LT(-1));
        }
    }

    private SearchWithClause searchWith(Token word, QueryValue value, List<QueryValue> values, Token length)
            throws RecognitionException {
        switch (word.getText().toLowerCase(Locale.ROOT)) {
            case "division":
                if (value != null) return SearchWithClause._SearchWithDivision(value);
                break;
            case "network":
                if (value != null) {
                    List<QueryValue> networks = new ArrayList<>();
                    networks.add(value);
                    return SearchWithClause._SearchWithNetwork(networks);
                } else if (values != null) {
                    return SearchWithClause._SearchWithNetwork(values);
                }
                break;
            case "snippet":
                if (value == null && values == null) {
                    return SearchWithClause._SearchWithSnippet(length == null ? Optional.<Integer>empty() : Optional.of(parseInteger(length)));
                }
                break;
            case "highlight":
                if (value == null && values == null && length == null) return SearchWithClause._SearchWithHighlight();
                break;
            case "spell_correction":
                if (value instanceof QueryValue.QueryTrue || value instanceof QueryValue.QueryFalse) {
                    return SearchWithClause._SearchWithSpellCorrection(value instanceof QueryValue.QueryTrue);
                }
                break;
            case "metadata":
                if (value != null) return SearchWithClause._SearchWithMetadata(value);
                break;
            case "pricebookid":
                if (value != null) return SearchWithClause._SearchWithPricebookId(value);
                break;
            case "security_enforced":
                if (value == null && values == null && length == null) return SearchWithClause._SearchWithSecurityEnforced();
                break;
            default:
                break;
        }
        throw unexpectedToken(word);
    }
}

// ---------------------------------------------------------------------------------------------
// Units

compilationUnit returns [CompilationUnit value]
@init { shareErrorReporters(); }
    : ( t=triggerDeclaration { $value = $t.value; }
      | d=typeDeclaration { $value = $d.value; }
      )
      EOF
    ;
    finally { if ($value == null) { $value = CompilationUnit._InvalidDeclUnit(); } }

anonymousBlockUnit returns [CompilationUnit value]
@init { shareErrorReporters(); List<BlockMember> members = new ArrayList<>(); }
    : ( m=blockMember { add(members, $m.value); } )* EOF
    ;
    finally { $value = CompilationUnit._AnonymousBlockUnit(members); }

triggerDeclaration returns [CompilationUnit value]
@init { Token start = input.LT(1); Loc bulk = null; List<TriggerUsage> usages = new ArrayList<>(); }
    : TRIGGER name=identifier ON target=identifier
      ( b=BULK { bulk = tokenLoc($b); } )?
      open=LPAREN u=triggerUsage { add(usages, $u.value); } ( COMMA u=triggerUsage { add(usages, $u.value); } )* close=RPAREN
      body=blockMembers
      {
          $value = CompilationUnit._TriggerDeclUnit(loc(start), $name.value, $target.value, Optional.ofNullable(bulk),
                  GroupedList._GroupedList(tokenLoc($open, $close), usages), $body.value);
      }
    ;

triggerUsage returns [TriggerUsage value]
@init { TriggerWhen when = null; TriggerAction action = null; }
    : ( t=BEFORE { when = TriggerWhen._TriggerBefore(tokenLoc($t)); }
      | t=AFTER { when = TriggerWhen._TriggerAfter(tokenLoc($t)); }
      )
      ( t=INSERT { action = TriggerAction._TriggerInsert(tokenLoc($t)); }
      | t=UPDATE { action = TriggerAction._TriggerUpdate(tokenLoc($t)); }
      | t=DELETE { action = TriggerAction._TriggerDelete(tokenLoc($t)); }
      | t=UNDELETE { action = TriggerAction._TriggerUndelete(tokenLoc($t)); }
      )
      { $value = TriggerUsage._TriggerUsage(when, action); }
    ;

/**
 * Members of a trigger or an anonymous block: declarations, or statements run in order.
 */
blockMembers returns [GroupedList<BlockMember> value]
@init { List<BlockMember> members = new ArrayList<>(); }
    : open=LBRACE ( m=blockMember { add(members, $m.value); } )* close=RBRACE
      { $value = GroupedList._GroupedList(tokenLoc($open, $close), members); }
    ;

blockMember returns [BlockMember value]
@init { Token start = input.LT(1); }
    : (modifiers (CLASS | INTERFACE | ENUM))=> m=modifiers i=innerType[$m.value, start] { $value = $i.value; }
    | (modifiers typeRef identifier)=> m=modifiers t=typeRef n=identifier d=memberRest[$m.value, $t.value, $n.value]
      { $value = $d.value; }
    | SEMI
    | s=statement { $value = BlockMember._StmntBlockMember($s.value); }
    ;

// ---------------------------------------------------------------------------------------------
// Types

typeDeclaration returns [CompilationUnit value]
@init { Token start = input.LT(1); }
    : m=modifiers
      ( c=classDeclaration[$m.value, start] { $value = CompilationUnit._ClassDeclUnit($c.value); }
      | i=interfaceDeclaration[$m.value, start] { $value = CompilationUnit._InterfaceDeclUnit($i.value); }
      | e=enumDeclaration[$m.value, start] { $value = CompilationUnit._EnumDeclUnit($e.value); }
      )
    ;

innerType[List<Modifier> modifiers, Token first] returns [BlockMember value]
    : c=classDeclaration[$modifiers, $first] { $value = BlockMember._InnerClassMember($c.value); }
    | i=interfaceDeclaration[$modifiers, $first] { $value = BlockMember._InnerInterfaceMember($i.value); }
    | e=enumDeclaration[$modifiers, $first] { $value = BlockMember._InnerEnumMember($e.value); }
    ;

classDeclaration[List<Modifier> modifiers, Token first] returns [ClassDecl value]
@init { GroupedList<Identifier> typeParameters = null; TypeRef superClass = null; List<TypeRef> interfaces = new ArrayList<>(); }
    : CLASS name=identifier
      ( p=typeParameters { typeParameters = $p.value; } )?
      ( EXTENDS s=typeRef { superClass = $s.value; } )?
      ( IMPLEMENTS l=typeList { interfaces = $l.value; } )?
      body=classBody
      {
          $value = ClassDecl._ClassDecl(loc($first), $modifiers, $name.value, Optional.ofNullable(typeParameters),
                  Optional.ofNullable(superClass), interfaces, $body.value);
      }
    ;

interfaceDeclaration[List<Modifier> modifiers, Token first] returns [InterfaceDecl value]
@init { GroupedList<Identifier> typeParameters = null; TypeRef superInterface = null; }
    : INTERFACE name=identifier
      ( p=typeParameters { typeParameters = $p.value; } )?
      ( EXTENDS s=typeRef { superInterface = $s.value; } )?
      body=classBody
      {
          $value = InterfaceDecl._InterfaceDecl(loc($first), $modifiers, $name.value, Optional.ofNullable(typeParameters),
                  Optional.ofNullable(superInterface), $body.value);
      }
    ;

enumDeclaration[List<Modifier> modifiers, Token first] returns [EnumDecl value]
@init { List<Identifier> constants = new ArrayList<>(); }
    : ENUM name=identifier
      open=LBRACE
      ( c=identifier { add(constants, $c.value); } ( COMMA c=identifier { add(constants, $c.value); } )* )?
      close=RBRACE
      {
          $value = EnumDecl._EnumDecl(loc($first), $modifiers, $name.value,
                  GroupedList._GroupedList(tokenLoc($open, $close), constants));
      }
    ;

typeParameters returns [GroupedList<Identifier> value]
@init { List<Identifier> names = new ArrayList<>(); }
    : open=LT n=identifier { add(names, $n.value); } ( COMMA n=identifier { add(names, $n.value); } )* close=GT
      { $value = GroupedList._GroupedList(tokenLoc($open, $close), names); }
    ;

classBody returns [GroupedList<BlockMember> value]
@init { List<BlockMember> members = new ArrayList<>(); }
    : open=LBRACE ( m=classMember { add(members, $m.value); } )* close=RBRACE
      { $value = GroupedList._GroupedList(tokenLoc($open, $close), members); }
    ;

classMember returns [BlockMember value]
@init { Token start = input.LT(1); Stmnt body = null; }
    : m=modifiers
      ( t=innerType[$m.value, start] { $value = $t.value; }
      | b=block
        {
            boolean isStatic = false;
            for (Modifier modifier : $m.value) {
                isStatic |= modifier instanceof Modifier.StaticModifier;
            }
            $value = isStatic ? BlockMember._StaticStmntBlockMember($b.value) : BlockMember._StmntBlockMember($b.value);
        }
      | (identifier LPAREN)=> n=identifier p=formalParameters ( b=block { body = $b.value; } | SEMI )
        {
            $value = BlockMember._MethodMember(MethodDecl._MethodDecl($m.value, Optional.<TypeRef>empty(), $n.value,
                    $p.value, Optional.ofNullable(body)));
        }
      | t2=typeRef n=identifier d=memberRest[$m.value, $t2.value, $n.value] { $value = $d.value; }
      )
    | SEMI
    ;

/**
 * What follows the type and name of a member: a method, a property or fields.
 */
memberRest[List<Modifier> modifiers, TypeRef type, Identifier name] returns [BlockMember value]
@init { Stmnt body = null; }
    : p=formalParameters ( b=block { body = $b.value; } | SEMI )
      {
          $value = BlockMember._MethodMember(MethodDecl._MethodDecl($modifiers, Optional.ofNullable($type), $name,
                  $p.value, Optional.ofNullable(body)));
      }
    | a=propertyBody
      {
          $value = BlockMember._PropertyMember(PropertyDecl._PropertyDecl($modifiers, $type, $name,
                  Optional.ofNullable($a.getter), Optional.ofNullable($a.setter)));
      }
    | v=variableDeclarators[$modifiers, $type, $name] SEMI { $value = BlockMember._FieldMember($v.value); }
    ;

propertyBody returns [PropertyGetter getter, PropertySetter setter]
@init { Token start = null; Stmnt body = null; }
    : LBRACE
      ( { start = input.LT(1); body = null; } m=modifiers
        ( GET ( b=block { body = $b.value; } | SEMI )
          {
              $getter = PropertyGetter._PropertyGetter(loc(start), $m.value.stream().findFirst(), Optional.ofNullable(body));
          }
        | SET ( b=block { body = $b.value; } | SEMI )
          {
              $setter = PropertySetter._PropertySetter(loc(start), $m.value.stream().findFirst(), Optional.ofNullable(body));
          }
        )
      )*
      RBRACE
    ;

formalParameters returns [GroupedList<FormalParameter> value]
@init { List<FormalParameter> parameters = new ArrayList<>(); }
    : open=LPAREN
      ( p=formalParameter { add(parameters, $p.value); } ( COMMA p=formalParameter { add(parameters, $p.value); } )* )?
      close=RPAREN
      { $value = GroupedList._GroupedList(tokenLoc($open, $close), parameters); }
    ;

formalParameter returns [FormalParameter value]
    : m=modifiers t=typeRef n=identifier { $value = FormalParameter._FormalParameter($m.value, $t.value, $n.value); }
    ;

variableDeclarators[List<Modifier> modifiers, TypeRef type, Identifier first] returns [VariableDecls value]
@init { List<VariableDecl> decls = new ArrayList<>(); Expr init = null; }
    : ( ASSIGN e=expression { init = $e.value; } )?
      { add(decls, VariableDecl._VariableDecl($first, Optional.ofNullable(init))); }
      ( COMMA n=identifier { init = null; } ( ASSIGN e=expression { init = $e.value; } )?
        { add(decls, VariableDecl._VariableDecl($n.value, Optional.ofNullable(init))); }
      )*
      { $value = VariableDecls._VariableDecls($modifiers, $type, decls); }
    ;

modifiers returns [List<Modifier> value]
@init { $value = new ArrayList<>(); }
    : ( m=modifier { add($value, $m.value); } )*
    ;

modifier returns [Modifier value]
    : a=annotation { $value = $a.value; }
    | t=ABSTRACT { $value = Modifier._AbstractModifier(tokenLoc($t)); }
    | t=TESTMETHOD { $value = Modifier._TestMethodModifier(tokenLoc($t)); }
    | t=GLOBAL { $value = Modifier._GlobalModifier(tokenLoc($t)); }
    | t=WEBSERVICE { $value = Modifier._WebServiceModifier(tokenLoc($t)); }
    | t=PUBLIC { $value = Modifier._PublicModifier(tokenLoc($t)); }
    | t=PRIVATE { $value = Modifier._PrivateModifier(tokenLoc($t)); }
    | t=PROTECTED { $value = Modifier._ProtectedModifier(tokenLoc($t)); }
    | t=WITH s=SHARING { $value = Modifier._WithSharingModifier(tokenLoc($t, $s)); }
    | t=WITHOUT s=SHARING { $value = Modifier._WithoutSharingModifier(tokenLoc($t, $s)); }
    | t=STATIC { $value = Modifier._StaticModifier(tokenLoc($t)); }
    | t=TRANSIENT { $value = Modifier._TransientModifier(tokenLoc($t)); }
    | t=FINAL { $value = Modifier._FinalModifier(tokenLoc($t)); }
    | t=OVERRIDE { $value = Modifier._OverrideModifier(tokenLoc($t)); }
    | t=VIRTUAL { $value = Modifier._VirtualModifier(tokenLoc($t)); }
    ;

annotation returns [Modifier value]
@init { Token start = input.LT(1); List<AnnotationParameter> parameters = new ArrayList<>(); }
    : AT name=identifier
      ( LPAREN
        ( p=annotationParameter { add(parameters, $p.value); } ( COMMA? p=annotationParameter { add(parameters, $p.value); } )* )?
        RPAREN
      )?
      { $value = Modifier._Annotation(loc(start), $name.value, parameters); }
    ;

annotationParameter returns [AnnotationParameter value]
@init { Token start = input.LT(1); }
    : key=identifier ASSIGN v=annotationValue
      { $value = AnnotationParameter._AnnotationKeyValue(loc(start), $key.value, $v.value); }
    | s=STRING_LITERAL { $value = AnnotationParameter._AnnotationString(tokenLoc($s), string($s, false)); }
    ;

annotationValue returns [AnnotationValue value]
    : t=TRUE { $value = AnnotationValue._TrueAnnotationValue(tokenLoc($t)); }
    | t=FALSE { $value = AnnotationValue._FalseAnnotationValue(tokenLoc($t)); }
    | s=STRING_LITERAL { $value = AnnotationValue._StringAnnotationValue(tokenLoc($s), string($s, false)); }
    ;

typeRef returns [TypeRef value]
@init { Token start = input.LT(1); JavaRef javaRef = null; List<Identifier> names = new ArrayList<>(); List<TypeRef> arguments = null; }
    : ( options { greedy = true; } : j=JAVA c=COLON { javaRef = JavaRef._JavaRef(tokenLoc($j, $c)); } )?
      n=identifier { add(names, $n.value); } ( DOT n=identifier { add(names, $n.value); } )*
      ( (typeArguments)=> a=typeArguments { arguments = $a.value; } )?
      { $value = TypeRef._ClassTypeRef(Optional.ofNullable(javaRef), names, Optional.ofNullable(arguments)); }
      ( LBRACK close=RBRACK { $value = TypeRef._ArrayTypeRef(tokenLoc(start, $close), $value); } )*
    ;

typeArguments returns [List<TypeRef> value]
@init { $value = new ArrayList<>(); }
    : LT t=typeRef { add($value, $t.value); } ( COMMA t=typeRef { add($value, $t.value); } )* GT
    ;

typeList returns [List<TypeRef> value]
@init { $value = new ArrayList<>(); }
    : t=typeRef { add($value, $t.value); } ( COMMA t=typeRef { add($value, $t.value); } )*
    ;

// ---------------------------------------------------------------------------------------------
// Statements

block returns [Stmnt value]
@init { List<Stmnt> stmnts = new ArrayList<>(); }
    : open=LBRACE ( s=statement { add(stmnts, $s.value); } | SEMI )* close=RBRACE
      { $value = Stmnt._BlockStmnt(GroupedList._GroupedList(tokenLoc($open, $close), stmnts)); }
    ;

statement returns [Stmnt value]
@init { Token start = input.LT(1); Expr e = null; }
    : b=block { $value = $b.value; }
    | i=ifStatement { $value = $i.value; }
    | f=forStatement { $value = $f.value; }
    | WHILE LPAREN c=expression RPAREN o=optionalStatement
      { $value = Stmnt._WhileLoop(loc(start), $c.value, Optional.ofNullable($o.value)); }
    | DO s=statement WHILE LPAREN c=expression RPAREN SEMI
      { $value = Stmnt._DoLoop(loc(start), $s.value, $c.value); }
    | w=switchStatement { $value = $w.value; }
    | t=tryStatement { $value = $t.value; }
    | RETURN ( r=expression { e = $r.value; } )? SEMI { $value = Stmnt._ReturnStmnt(loc(start), Optional.ofNullable(e)); }
    | THROW r=expression SEMI { $value = Stmnt._ThrowStmnt(loc(start), $r.value); }
    | BREAK SEMI { $value = Stmnt._BreakStmnt(loc(start)); }
    | CONTINUE SEMI { $value = Stmnt._ContinueStmnt(loc(start)); }
    | INSERT r=expression SEMI { $value = Stmnt._DmlInsertStmnt(loc(start), $r.value); }
    | UPDATE r=expression SEMI { $value = Stmnt._DmlUpdateStmnt(loc(start), $r.value); }
    | UPSERT r=expression ( id=fieldIdentifier )? SEMI
      { $value = Stmnt._DmlUpsertStmnt(loc(start), $r.value, Optional.ofNullable($id.value)); }
    | DELETE r=expression SEMI { $value = Stmnt._DmlDeleteStmnt(loc(start), $r.value); }
    | UNDELETE r=expression SEMI { $value = Stmnt._DmlUndeleteStmnt(loc(start), $r.value); }
    | MERGE r=expression r2=expression SEMI { $value = Stmnt._DmlMergeStmnt(loc(start), $r.value, $r2.value); }
    | { isRunAs() }?=> identifier DOT identifier a=arguments s=block
      { $value = Stmnt._RunAsBlock(loc(start), $a.value, $s.value); }
    | (modifiers typeRef identifier)=> d=localVariableDeclaration SEMI { $value = Stmnt._VariableDeclStmnt($d.value); }
    | r=expression SEMI { $value = Stmnt._ExpressionStmnt(loc(start), $r.value); }
    ;

/**
 * The body of a loop, absent when it is a lone semicolon.
 */
optionalStatement returns [Stmnt value]
    : SEMI
    | s=statement { $value = $s.value; }
    ;

localVariableDeclaration returns [VariableDecls value]
    : m=modifiers t=typeRef n=identifier v=variableDeclarators[$m.value, $t.value, $n.value] { $value = $v.value; }
    ;

ifStatement returns [Stmnt value]
@init { List<IfBlock> ifBlocks = new ArrayList<>(); ElseBlock elseBlock = null; }
    : i=IF LPAREN c=expression RPAREN s=statement { ifBlocks.add(IfBlock._IfBlock(loc($i), $c.value, $s.value)); }
      ( (ELSE IF)=> e=ELSE IF LPAREN c=expression RPAREN s=statement
        { ifBlocks.add(IfBlock._IfBlock(loc($e), $c.value, $s.value)); }
      )*
      ( (ELSE)=> e=ELSE s=statement { elseBlock = ElseBlock._ElseBlock(loc($e), $s.value); } )?
      { $value = Stmnt._IfElseBlock(ifBlocks, Optional.ofNullable(elseBlock)); }
    ;

forStatement returns [Stmnt value]
@init { Token start = input.LT(1); ForControl control = null; }
    : FOR LPAREN
      ( (typeRef identifier COLON)=> t=typeRef n=identifier COLON e=expression
        { control = ForControl._EnhancedForControl(Optional.ofNullable($t.value), ForInit._ForInit($n.value, $e.value)); }
      | (identifier COLON)=> n=identifier COLON e=expression
        { control = ForControl._EnhancedForControl(Optional.<TypeRef>empty(), ForInit._ForInit($n.value, $e.value)); }
      | c=forControl { control = $c.value; }
      )
      RPAREN o=optionalStatement
      { $value = Stmnt._ForLoop(loc(start), control, Optional.ofNullable($o.value)); }
    ;

forControl returns [ForControl value]
@init { ForInits inits = null; Expr condition = null; Expr control = null; }
    : ( i=forInits { inits = $i.value; } )?
      SEMI ( c=expression { condition = $c.value; } )?
      SEMI ( u=expression { control = $u.value; } )?
      { $value = ForControl._CStyleForControl(Optional.ofNullable(inits), Optional.ofNullable(condition), Optional.ofNullable(control)); }
    ;

forInits returns [ForInits value]
@init { TypeRef type = null; List<ForInit> inits = new ArrayList<>(); }
    : ( (typeRef identifier)=> t=typeRef { type = $t.value; } )?
      f=forInit { add(inits, $f.value); } ( COMMA f=forInit { add(inits, $f.value); } )*
      { $value = ForInits._ForInits(Optional.ofNullable(type), inits); }
    ;

forInit returns [ForInit value]
@init { Expr init = null; }
    : n=identifier ( ASSIGN e=expression { init = $e.value; } )?
      { $value = ForInit._ForInit($n.value, init); }
    ;

switchStatement returns [Stmnt value]
@init { Token start = input.LT(1); List<Case> cases = new ArrayList<>(); }
    : SWITCH LPAREN e=expression RPAREN LBRACE ( c=switchCase { add(cases, $c.value); } )* RBRACE
      { $value = Stmnt._SwitchStatement(loc(start), $e.value, cases); }
    ;

switchCase returns [Case value]
@init { Token start = input.LT(1); List<Stmnt> stmnts = new ArrayList<>(); }
    : CASE e=expression COLON ( s=statement { add(stmnts, $s.value); } | SEMI )*
      { $value = Case._NormalCase(loc(start), $e.value, stmnts); }
    | DEFAULT COLON ( s=statement { add(stmnts, $s.value); } | SEMI )*
      { $value = Case._DefaultCase(loc(start), stmnts); }
    ;

tryStatement returns [Stmnt value]
@init { Token start = input.LT(1); List<CatchBlock> catches = new ArrayList<>(); FinallyBlock finallyBlock = null; }
    : TRY b=block
      ( c=CATCH LPAREN p=formalParameter RPAREN s=block { catches.add(CatchBlock._CatchBlock(loc($c), $p.value, $s.value)); } )*
      ( f=FINALLY s=block { finallyBlock = FinallyBlock._FinallyBlock(loc($f), $s.value); } )?
      { $value = Stmnt._TryCatchFinallyBlock(loc(start), $b.value, catches, Optional.ofNullable(finallyBlock)); }
    ;

// ---------------------------------------------------------------------------------------------
// Expressions, from the loosest binding to the tightest

expression returns [Expr value]
    : c=conditionalExpression { $value = $c.value; }
      ( op=assignmentOperator r=expression { $value = Expr._AssignmentExpr($value, $op.value, $r.value); } )?
    ;

assignmentOperator returns [AssignmentOp value]
@init { Token start = input.LT(1); }
    : ASSIGN { $value = AssignmentOp._Equals(loc(start)); }
    | PLUS_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._Addition(loc(start))); }
    | MINUS_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._Subtraction(loc(start))); }
    | STAR_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._Multiplication(loc(start))); }
    | SLASH_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._Division(loc(start))); }
    | AMP_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._BitwiseAnd(loc(start))); }
    | BAR_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._BitwiseOr(loc(start))); }
    | CARET_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._BitwiseXor(loc(start))); }
    | LSHIFT_ASSIGN { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._LeftShift(loc(start))); }
    | GT GE { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._SignedRightShift(loc(start))); }
    | GT GT GE { $value = AssignmentOp._OpEquals(loc(start), BinaryOp._UnsignedRightShift(loc(start))); }
    ;

conditionalExpression returns [Expr value]
    : c=orExpression { $value = $c.value; }
      ( QUESTION t=expression COLON f=conditionalExpression { $value = Expr._TernaryExpr($value, $t.value, $f.value); } )?
    ;

orExpression returns [Expr value]
    : l=andExpression { $value = $l.value; }
      ( t=OR_OR r=andExpression { $value = Expr._BooleanExpr($value, BooleanOp._Or(tokenLoc($t)), $r.value); } )*
    ;

andExpression returns [Expr value]
    : l=bitwiseExpression { $value = $l.value; }
      ( t=AND_AND r=bitwiseExpression { $value = Expr._BooleanExpr($value, BooleanOp._And(tokenLoc($t)), $r.value); } )*
    ;

/**
 * The bitwise operators bind, from loosest to tightest: "|", "^", "&".
 */
bitwiseExpression returns [Expr value]
    : l=bitwiseXorExpression { $value = $l.value; }
      ( t=BAR r=bitwiseXorExpression { $value = Expr._BinaryExpr($value, BinaryOp._BitwiseOr(tokenLoc($t)), $r.value); } )*
    ;

bitwiseXorExpression returns [Expr value]
    : l=bitwiseAndExpression { $value = $l.value; }
      ( t=CARET r=bitwiseAndExpression { $value = Expr._BinaryExpr($value, BinaryOp._BitwiseXor(tokenLoc($t)), $r.value); } )*
    ;

bitwiseAndExpression returns [Expr value]
    : l=comparisonExpression { $value = $l.value; }
      ( t=AMP r=comparisonExpression { $value = Expr._BinaryExpr($value, BinaryOp._BitwiseAnd(tokenLoc($t)), $r.value); } )*
    ;

/**
 * Equality, relational comparisons and instanceof share one level.
 */
comparisonExpression returns [Expr value]
@init { Token start = input.LT(1); BooleanOp op = null; }
    : l=shiftExpression { $value = $l.value; }
      ( ( t=EQ { op = BooleanOp._DoubleEqual(tokenLoc($t)); }
        | t=EXACT_EQ { op = BooleanOp._TripleEqual(tokenLoc($t)); }
        | t=NE { op = BooleanOp._NotEqual(tokenLoc($t)); }
        | t=EXACT_NE { op = BooleanOp._NotTripleEqual(tokenLoc($t)); }
        | t=LTGT { op = BooleanOp._AltNotEqual(tokenLoc($t)); }
        | t=LT { op = BooleanOp._LessThan(tokenLoc($t)); }
        | t=GT { op = BooleanOp._GreaterThan(tokenLoc($t)); }
        | t=LE { op = BooleanOp._LessThanEqual(tokenLoc($t)); }
        | t=GE { op = BooleanOp._GreaterThanEqual(tokenLoc($t)); }
        )
        r=shiftExpression { $value = Expr._BooleanExpr($value, op, $r.value); }
      | INSTANCEOF y=typeRef { $value = Expr._InstanceOf(loc(start), $value, $y.value); }
      )*
    ;

shiftExpression returns [Expr value]
@init { BinaryOp op = null; }
    : l=additiveExpression { $value = $l.value; }
      ( ( t=LSHIFT { op = BinaryOp._LeftShift(tokenLoc($t)); }
        | t=GT GT u=GT { op = BinaryOp._UnsignedRightShift(tokenLoc($t, $u)); }
        | t=GT u=GT { op = BinaryOp._SignedRightShift(tokenLoc($t, $u)); }
        )
        r=additiveExpression { $value = Expr._BinaryExpr($value, op, $r.value); }
      )*
    ;

additiveExpression returns [Expr value]
@init { BinaryOp op = null; }
    : l=multiplicativeExpression { $value = $l.value; }
      ( options { k = 1; greedy = true; }
      : ( t=PLUS { op = BinaryOp._Addition(tokenLoc($t)); }
        | t=MINUS { op = BinaryOp._Subtraction(tokenLoc($t)); }
        )
        r=multiplicativeExpression { $value = Expr._BinaryExpr($value, op, $r.value); }
      )*
    ;

multiplicativeExpression returns [Expr value]
@init { BinaryOp op = null; }
    : l=unaryExpression { $value = $l.value; }
      ( ( t=STAR { op = BinaryOp._Multiplication(tokenLoc($t)); }
        | t=SLASH { op = BinaryOp._Division(tokenLoc($t)); }
        )
        r=unaryExpression { $value = Expr._BinaryExpr($value, op, $r.value); }
      )*
    ;

unaryExpression returns [Expr value]
    : t=PLUS u=unaryExpression { $value = Expr._PrefixExpr(PrefixOp._Positive(tokenLoc($t)), $u.value); }
    | t=MINUS u=unaryExpression { $value = Expr._PrefixExpr(PrefixOp._Negative(tokenLoc($t)), $u.value); }
    | t=BANG u=unaryExpression { $value = Expr._PrefixExpr(PrefixOp._Not(tokenLoc($t)), $u.value); }
    | t=TILDE u=unaryExpression { $value = Expr._PrefixExpr(PrefixOp._BitwiseComplement(tokenLoc($t)), $u.value); }
    | t=INC u=unaryExpression { $value = Expr._PrefixExpr(PrefixOp._PrefixInc(tokenLoc($t)), $u.value); }
    | t=DEC u=unaryExpression { $value = Expr._PrefixExpr(PrefixOp._PrefixDec(tokenLoc($t)), $u.value); }
    | (LPAREN typeRef RPAREN castOperand)=> t=LPAREN y=typeRef c=RPAREN u=unaryExpression
      { $value = Expr._PrefixExpr(PrefixOp._Cast(tokenLoc($t, $c), $y.value), $u.value); }
    | p=postfixExpression { $value = $p.value; }
    ;

/**
 * Tokens that may start the operand of a cast. A sign is not among them, so "(a) - b" stays a
 * subtraction.
 */
castOperand
    : identifier | literalToken | LPAREN | BANG | TILDE | NEW | THIS | SUPER | LBRACK | TRIGGER
    ;

literalToken
    : INTEGER_LITERAL | LONG_LITERAL | DOUBLE_LITERAL | DECIMAL_LITERAL | STRING_LITERAL | NULL | TRUE | FALSE
    ;

postfixExpression returns [Expr value]
    : p=primaryExpression { $value = $p.value; }
      ( options { k = 1; greedy = true; }
      : t=INC { $value = Expr._PostfixExpr($value, PostfixOp._PostfixInc(tokenLoc($t))); }
      | t=DEC { $value = Expr._PostfixExpr($value, PostfixOp._PostfixDec(tokenLoc($t))); }
      )?
    ;

/**
 * A primary with its dotted names, calls and indexes. Names gather until a call or an index
 * closes them into a node, which becomes the receiver of the names after it.
 */
primaryExpression returns [Expr value]
@init { Token start = input.LT(1); Expr base = null; List<Identifier> names = new ArrayList<>(); }
    : ( { isPackageVersion() }?=> v=packageVersion { base = $v.value; }
      | (JAVA COLON)=> j=javaReference { base = $j.value; }
      | (typeRef DOT CLASS)=> t=typeRef DOT CLASS { base = Expr._ClassRefExpr(loc(start), $t.value); }
      | n=identifier { add(names, $n.value); }
      | p=primary { base = $p.value; }
      )
      ( options { k = 1; greedy = true; }
      : DOT n=dotIdentifier { add(names, $n.value); }
      | a=arguments { base = methodCall(base, names, $a.value, $a.start); names = new ArrayList<>(); }
      | LBRACK i=expression close=RBRACK
        {
            Expr array = reference(base, names);
            base = Expr._ArrayExpr(tokenLoc(array, $close), array, $i.value);
            names = new ArrayList<>();
        }
      )*
      { $value = reference(base, names); }
    ;

primary returns [Expr value]
@init { Token start = input.LT(1); Token first = null; Token last = null; }
    : l=literal { $value = Expr._LiteralExpr($l.value); }
    | open=LPAREN e=expression close=RPAREN { $value = Expr._NestedExpr(tokenLoc($open, $close), $e.value); }
    | THIS
      ( options { k = 1; greedy = true; }
      : a=arguments { $value = Expr._ThisMethodCallExpr(loc(start), $a.value); }
      | { $value = Expr._ThisVariableExpr(loc(start)); }
      )
    | SUPER
      ( options { k = 1; greedy = true; }
      : a=arguments { $value = Expr._SuperMethodCallExpr(loc(start), $a.value); }
      | { $value = Expr._SuperVariableExpr(loc(start)); }
      )
    | NEW c=creator { $value = Expr._NewExpr(loc(start), $c.value); }
    | TRIGGER DOT ( n=identifier { $value = Expr._TriggerVariableExpr(loc(start), $n.value); }
                  | t=NEW { $value = Expr._TriggerVariableExpr(loc(start), getIdentifier($t)); }
                  )
    | LBRACK { first = input.LT(1); }
      ( q=query { last = input.LT(-1); } RBRACK { $value = Expr._SoqlExpr(loc(start), toString(first, last), $q.value); }
      | s=search { last = input.LT(-1); } RBRACK { $value = Expr._SoslExpr(loc(start), toString(first, last), $s.value); }
      )
    ;

packageVersion returns [Expr value]
@init { Token start = input.LT(1); VersionRef version = null; }
    : identifier DOT identifier DOT
      ( d=DECIMAL_LITERAL
        {
            String[] parts = $d.getText().split("\\.");
            version = VersionRef._StructuredVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
      | r=identifier
        {
            expectWord($r.value, "request");
            version = VersionRef._RequestVersion($r.value);
        }
      )
      { $value = Expr._PackageVersionExpr(loc(start), version); }
    ;

javaReference returns [Expr value]
@init { Token start = input.LT(1); List<Identifier> names = new ArrayList<>(); }
    : JAVA COLON n=identifier { add(names, $n.value); } ( options { k = 1; greedy = true; } : DOT n=identifier { add(names, $n.value); } )*
      ( options { k = 1; greedy = true; }
      : a=arguments { $value = Expr._JavaMethodCallExpr(loc(start), names, $a.value); }
      | { $value = Expr._JavaVariableExpr(loc(start), names); }
      )
    ;

arguments returns [GroupedList<Expr> value]
@init { List<Expr> values = new ArrayList<>(); }
    : open=LPAREN ( e=expression { add(values, $e.value); } ( COMMA e=expression { add(values, $e.value); } )* )? close=RPAREN
      { $value = GroupedList._GroupedList(tokenLoc($open, $close), values); }
    ;

creator returns [ObjectCreator value]
@init { List<NameValueParameter> parameters = new ArrayList<>(); List<Expr> keys = new ArrayList<>(); List<Expr> values = new ArrayList<>(); }
    : t=typeRef
      ( (LPAREN identifier ASSIGN)=> open=LPAREN p=nameValueParameter { add(parameters, $p.value); }
        ( COMMA p=nameValueParameter { add(parameters, $p.value); } )* close=RPAREN
        { $value = ObjectCreator._NameValueCreator($t.value, GroupedList._GroupedList(tokenLoc($open, $close), parameters)); }
      | a=arguments { $value = parenthesisCreator($t.value, $a.value); }
      | open=LBRACE
        ( k=expression ( MAP_ARROW v=expression { keys.add($k.value); values.add($v.value); } | { keys.add($k.value); } )
          ( COMMA k=expression ( MAP_ARROW v=expression { keys.add($k.value); values.add($v.value); } | { keys.add($k.value); } ) )*
        )?
        close=RBRACE
        { $value = braceCreator($t.value, $open, keys, values, $close); }
      | LBRACK e=expression RBRACK
        { $value = ObjectCreator._ListInitCreator(singleType($t.value), Optional.ofNullable($e.value)); }
      )
    ;

nameValueParameter returns [NameValueParameter value]
    : n=identifier ASSIGN e=expression { $value = NameValueParameter._NameValueParameter($n.value, $e.value); }
    ;

literal returns [Literal value]
    : t=INTEGER_LITERAL { $value = Literal._IntegerLiteral(tokenLoc($t), parseInteger($t)); }
    | t=LONG_LITERAL { $value = Literal._LongLiteral(tokenLoc($t), parseLong($t)); }
    | t=DOUBLE_LITERAL { $value = Literal._DoubleLiteral(tokenLoc($t), parseDouble($t)); }
    | t=DECIMAL_LITERAL { $value = getValue(createDecimal($t)); }
    | t=STRING_LITERAL { $value = Literal._StringLiteral(tokenLoc($t), string($t, false)); }
    | t=NULL { $value = Literal._NullLiteral(tokenLoc($t)); }
    | t=TRUE { $value = Literal._TrueLiteral(tokenLoc($t)); }
    | t=FALSE { $value = Literal._FalseLiteral(tokenLoc($t)); }
    ;

// ---------------------------------------------------------------------------------------------
// SOQL

query returns [Query value]
@init {
    WhereExpr where = null;
    WithClause with = null;
    GroupByClause groupBy = null;
    WhereExpr having = null;
    List<OrderByExpr> orderBy = new ArrayList<>();
    QueryValue limit = null;
    QueryValue offset = null;
    ForClause forClause = null;
    UpdateStats updateStats = null;
    boolean allRows = false;
}
    : SELECT s=selectClause
      FROM f=fromClause
      ( WHERE w=whereExpression { where = $w.value; } )?
      ( WITH c=withClause { with = $c.value; } )?
      ( GROUP BY g=groupByClause { groupBy = $g.value; } )?
      ( HAVING h=whereExpression { having = $h.value; } )?
      ( ORDER BY o=orderByList { orderBy = $o.value; } )?
      ( LIMIT l=queryValue[false] { limit = $l.value; } )?
      ( OFFSET n=queryValue[false] { offset = $n.value; } )?
      ( FOR
        ( UPDATE { forClause = ForClause._ForUpdate(); }
        | v=identifier
          {
              if (lower($v.value).equals("view")) {
                  forClause = ForClause._ForView();
              } else {
                  expectWord($v.value, "reference");
                  forClause = ForClause._ForReference();
              }
          }
        )
      )?
      ( UPDATE u=identifier { updateStats = updateStats($u.value); } )?
      ( ALL r=identifier { expectWord($r.value, "rows"); allRows = true; } )?
      {
          $value = Query._Query($s.value, $f.value, Optional.ofNullable(where), Optional.ofNullable(with),
                  Optional.ofNullable(groupBy), Optional.ofNullable(having), orderBy, Optional.ofNullable(limit),
                  Optional.ofNullable(offset), Optional.ofNullable(forClause), Optional.ofNullable(updateStats), allRows);
      }
    ;

/**
 * The columns, or COUNT() alone.
 */
selectClause returns [SelectClause value]
@init { List<SelectExpr> exprs = new ArrayList<>(); }
    : e=selectExpr { add(exprs, $e.value); } ( COMMA e=selectExpr { add(exprs, $e.value); } )*
      { $value = isCountAll(exprs) ? SelectClause._SelectCountClause() : SelectClause._SelectColumnClause(exprs); }
    ;

selectExpr returns [SelectExpr value]
@init { List<TypeOfWhen> whens = new ArrayList<>(); List<FieldIdentifier> elseFields = new ArrayList<>(); Identifier alias = null; }
    : LPAREN q=query RPAREN { $value = SelectExpr._SelectInnerQuery($q.value); }
    | TYPEOF f=fieldIdentifier
      ( WHEN e=identifier THEN l=fieldIdentifierList { whens.add(TypeOfWhen._TypeOfWhen($e.value, $l.value)); } )+
      ( ELSE l=fieldIdentifierList { elseFields = $l.value; } )?
      END
      { $value = SelectExpr._SelectTypeOf($f.value, whens, elseFields); }
    | d=field ( a=IDENTIFIER { alias = getIdentifier($a); } )?
      { $value = SelectExpr._SelectColumnExpr($d.value, Optional.ofNullable(alias)); }
    ;

fieldIdentifierList returns [List<FieldIdentifier> value]
@init { $value = new ArrayList<>(); }
    : f=fieldIdentifier { add($value, $f.value); } ( COMMA f=fieldIdentifier { add($value, $f.value); } )*
    ;

field returns [Field value]
@init { List<Object> arguments = new ArrayList<>(); }
    : (identifier LPAREN)=> n=identifier LPAREN
      ( a=functionArgument { add(arguments, $a.value); } ( COMMA a=functionArgument { add(arguments, $a.value); } )* )?
      RPAREN
      { $value = function($n.value, arguments); }
    | i=fieldIdentifier { $value = Field._FieldRef($i.value); }
    ;

/**
 * A field, or a value such as the coordinates and unit of DISTANCE.
 */
functionArgument returns [Object value]
    : f=field { $value = $f.value; }
    | v=literalQueryValue[false] { $value = $v.value; }
    ;

fieldIdentifier returns [FieldIdentifier value]
    : n=identifier { $value = fieldIdentifier(null, $n.value); }
      ( DOT n=dotIdentifier { $value = fieldIdentifier($value, $n.value); } )*
    ;

fromClause returns [FromClause value]
@init { List<FromExpr> exprs = new ArrayList<>(); Identifier scope = null; }
    : e=fromExpr { add(exprs, $e.value); } ( COMMA e=fromExpr { add(exprs, $e.value); } )*
      ( USING s=identifier { expectWord($s.value, "scope"); } n=identifier { scope = $n.value; } )?
      { $value = FromClause._FromClause(exprs, Optional.ofNullable(scope)); }
    ;

fromExpr returns [FromExpr value]
@init { Identifier alias = null; }
    : f=fieldIdentifier ( a=IDENTIFIER { alias = getIdentifier($a); } )?
      { $value = FromExpr._FromExpr($f.value, Optional.ofNullable(alias)); }
    ;

/**
 * Conditions joined by AND, or by OR; mixing the two needs parentheses.
 */
whereExpression returns [WhereExpr value]
@init { List<WhereExpr> exprs = new ArrayList<>(); }
    : t=whereTerm { $value = $t.value; add(exprs, $t.value); }
      ( ( AND t=whereTerm { add(exprs, $t.value); } )+ { $value = WhereExpr._WhereAnd(exprs); }
      | ( OR t=whereTerm { add(exprs, $t.value); } )+ { $value = WhereExpr._WhereOr(exprs); }
      )?
    ;

whereTerm returns [WhereExpr value]
    : NOT t=whereTerm { $value = WhereExpr._WhereNot($t.value); }
    | LPAREN e=whereExpression RPAREN { $value = WhereExpr._WhereNested($e.value); }
    | c=whereCondition { $value = $c.value; }
    ;

whereCondition returns [WhereExpr value]
@init { List<QueryValue> values = new ArrayList<>(); }
    : f=field
      ( LIKE v=queryValue[true] { $value = WhereExpr._WhereCompare($f.value, QueryOp._Like(), $v.value); }
      | o=compareOperator v=queryValue[false] { $value = WhereExpr._WhereCompare($f.value, $o.value, $v.value); }
      | s=setOperator
        ( (LPAREN SELECT)=> LPAREN q=query RPAREN { $value = WhereExpr._WhereInnerQuery($f.value, $s.value, $q.value); }
        | LPAREN v=queryValue[false] { add(values, $v.value); } ( COMMA v=queryValue[false] { add(values, $v.value); } )* RPAREN
          { $value = WhereExpr._WhereSet($f.value, $s.value, values); }
        | v=queryValue[false] { $value = WhereExpr._WhereCompare($f.value, $s.value, $v.value); }
        )
      )
    ;

compareOperator returns [QueryOp value]
    : ASSIGN { $value = QueryOp._Equal(); }
    | NE { $value = QueryOp._NotEqual(); }
    | LTGT { $value = QueryOp._NotEqual(); }
    | LT { $value = QueryOp._LessThan(); }
    | LE { $value = QueryOp._LessThanEqual(); }
    | GT { $value = QueryOp._GreaterThan(); }
    | GE { $value = QueryOp._GreaterThanEqual(); }
    ;

setOperator returns [QueryOp value]
    : IN { $value = QueryOp._In(); }
    | NOT IN { $value = QueryOp._NotIn(); }
    | INCLUDES { $value = QueryOp._Includes(); }
    | EXCLUDES { $value = QueryOp._Excludes(); }
    ;

queryValue[boolean isLike] returns [QueryValue value]
@init { Token word = null; Token n = null; Token fraction = null; }
    : v=literalQueryValue[$isLike] { $value = $v.value; }
    | identifier { word = input.LT(-1); }
      ( (COLON INTEGER_LITERAL)=> COLON c=INTEGER_LITERAL { n = $c; } )?
      ( DOT c=INTEGER_LITERAL { fraction = $c; } )?
      { $value = wordValue(word, n, fraction); }
    ;

literalQueryValue[boolean isLike] returns [QueryValue value]
@init { boolean negative = false; }
    : s=STRING_LITERAL { $value = QueryValue._QueryString(string($s, $isLike)); }
    | ( PLUS | MINUS { negative = true; } )?
      ( t=INTEGER_LITERAL | t=DECIMAL_LITERAL )
      {
          BigDecimal number = new BigDecimal($t.getText());
          $value = QueryValue._QueryNumber(negative ? number.negate() : number);
      }
    | d=DATE { $value = QueryValue._QueryDate((LocalDate) ((DateTimeToken) $d).getTemporal()); }
    | d=DATETIME { $value = QueryValue._QueryDateTime((ZonedDateTime) ((DateTimeToken) $d).getTemporal()); }
    | TRUE { $value = QueryValue._QueryTrue(); }
    | FALSE { $value = QueryValue._QueryFalse(); }
    | NULL { $value = QueryValue._QueryNull(); }
    | COLON e=expression { $value = QueryValue._QueryBind($e.value); }
    ;

withClause returns [WithClause value]
    : { isWord(1, "data") && isWord(2, "category") }?=> identifier identifier c=dataCategories
      { $value = WithClause._WithDataCategory($c.value); }
    | n=identifier
      ( ASSIGN v=queryValue[false] { $value = WithClause._WithValue($n.value, $v.value); }
      | { $value = WithClause._WithIdentifier($n.value); }
      )
    ;

dataCategories returns [List<DataCategory> value]
@init { $value = new ArrayList<>(); }
    : d=dataCategory { add($value, $d.value); } ( AND d=dataCategory { add($value, $d.value); } )*
    ;

dataCategory returns [DataCategory value]
@init { List<Identifier> categories = new ArrayList<>(); DataCategoryOp op = null; }
    : g=identifier o=identifier { op = dataCategoryOp($o.value); }
      ( c=identifier { add(categories, $c.value); }
      | LPAREN c=identifier { add(categories, $c.value); } ( COMMA c=identifier { add(categories, $c.value); } )* RPAREN
      )
      { $value = DataCategory._DataCategory($g.value, op, categories); }
    ;

groupByClause returns [GroupByClause value]
@init { List<Field> fields = new ArrayList<>(); }
    : f=field { add(fields, $f.value); } ( COMMA f=field { add(fields, $f.value); } )*
      { $value = groupBy(fields); }
    ;

orderByList returns [List<OrderByExpr> value]
@init { $value = new ArrayList<>(); }
    : o=orderByExpr { add($value, $o.value); } ( COMMA o=orderByExpr { add($value, $o.value); } )*
    ;

orderByExpr returns [OrderByExpr value]
@init { OrderDirection direction = null; OrderNulls nulls = null; }
    : f=field
      ( ASC { direction = OrderDirection._Asc(); } | DESC { direction = OrderDirection._Desc(); } )?
      ( NULLS ( FIRST { nulls = OrderNulls._NullsFirst(); } | LAST { nulls = OrderNulls._NullsLast(); } ) )?
      { $value = OrderByExpr._OrderByExpr($f.value, Optional.ofNullable(direction), Optional.ofNullable(nulls)); }
    ;

// ---------------------------------------------------------------------------------------------
// SOSL

search returns [Search value]
@init {
    SearchGroup in = null;
    List<ReturningExpr> returning = new ArrayList<>();
    List<SearchWithClause> with = new ArrayList<>();
    QueryValue limit = null;
    UpdateStats updateStats = null;
}
    : FIND f=queryValue[false]
      ( IN g=identifier s=identifier
        {
            expectWord($s.value, "fields");
            switch (lower($g.value)) {
                case "all": in = SearchGroup._AllFields(); break;
                case "name": in = SearchGroup._NameFields(); break;
                case "email": in = SearchGroup._EmailFields(); break;
                case "phone": in = SearchGroup._PhoneFields(); break;
                case "sidebar": in = SearchGroup._SidebarFields(); break;
                default: throw unexpectedToken(input.LT(-2));
            }
        }
      )?
      ( RETURNING r=returningExpr { add(returning, $r.value); } ( COMMA r=returningExpr { add(returning, $r.value); } )* )?
      ( WITH w=searchWithClause { add(with, $w.value); } )*
      ( LIMIT l=queryValue[false] { limit = $l.value; } )?
      ( UPDATE u=identifier { updateStats = updateStats($u.value); } )?
      {
          $value = Search._Search($f.value, Optional.ofNullable(in), returning, with, Optional.ofNullable(limit),
                  Optional.ofNullable(updateStats));
      }
    ;

returningExpr returns [ReturningExpr value]
@init {
    List<Field> fields = new ArrayList<>();
    WhereExpr where = null;
    List<OrderByExpr> orderBy = new ArrayList<>();
    QueryValue limit = null;
    QueryValue offset = null;
}
    : e=identifier
      ( LPAREN
        f=field { add(fields, $f.value); } ( COMMA f=field { add(fields, $f.value); } )*
        ( WHERE w=whereExpression { where = $w.value; } )?
        ( ORDER BY o=orderByList { orderBy = $o.value; } )?
        ( LIMIT l=queryValue[false] { limit = $l.value; } )?
        ( OFFSET n=queryValue[false] { offset = $n.value; } )?
        RPAREN
      )?
      {
          $value = ReturningExpr._ReturningExpr($e.value, fields, Optional.ofNullable(where), orderBy,
                  Optional.ofNullable(limit), Optional.ofNullable(offset));
      }
    ;

searchWithClause returns [SearchWithClause value]
@init { Token word = null; QueryValue single = null; List<QueryValue> values = null; Token length = null; }
    : { isWord(1, "data") && isWord(2, "category") }?=> identifier identifier c=dataCategories
      { $value = SearchWithClause._SearchWithDataCategory($c.value); }
    | identifier { word = input.LT(-1); }
      ( ASSIGN v=queryValue[false] { single = $v.value; }
      | IN LPAREN { values = new ArrayList<>(); }
        v=queryValue[false] { add(values, $v.value); } ( COMMA v=queryValue[false] { add(values, $v.value); } )*
        RPAREN
      | LPAREN t=identifier { expectWord($t.value, "target_length"); } ASSIGN i=INTEGER_LITERAL { length = $i; } RPAREN
      )?
      { $value = searchWith(word, single, values, length); }
    ;

// ---------------------------------------------------------------------------------------------
// Names

/**
 * A name; words that are keywords only in some places (get, set, the query words...) are names
 * everywhere else.
 */
identifier returns [Identifier value]
    : ( IDENTIFIER | AFTER | BEFORE | BULK | GET | JAVA | ON | SET | WITH | WITHOUT
      | ALL | AND | ASC | BY | DESC | END | EXCLUDES | FIND | FIRST | FROM | GROUP | HAVING | IN | INCLUDES
      | LAST | LIKE | LIMIT | NULLS | OFFSET | OR | ORDER | RETURNING | SELECT | THEN
      | USING | WHEN | WHERE
      )
      { $value = getIdentifier(input.LT(-1)); }
    ;

/**
 * A name after a dot, where the DML words name methods too (Database.insert).
 */
dotIdentifier returns [Identifier value]
    : n=identifier { $value = $n.value; }
    | ( INSERT | UPDATE | UPSERT | DELETE | UNDELETE | MERGE ) { $value = getIdentifier(input.LT(-1)); }
    ;
