/*
 * Describes one field symbol and builds it through a generic fluent builder that subclasses
 * extend. Callers set a name, modifiers, a defining type and either a resolved type or an
 * unresolved type reference, then call build. buildWorker resolves the reference through a
 * SymbolResolver if needed, derives the emit type and the bytecode name, and only then asks the
 * subclass's creator for the instance, whose constructor copies everything from the builder. The
 * built object has only final fields and passes itself to member visitors.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.MyInterner;

import com.google.common.base.MoreObjects;

import java.util.Optional;

public abstract class AbstractFieldInfo implements FieldInfo {

  /**
   * Prefixed to the bytecode name of static fields whose defining type is neither a trigger nor an
   * enum: a static field count in a class becomes _static_count, while the same field in an enum
   * stays count.
   */
  static final String STATIC_NAME_STRING = "_static_";

  private final String name;
  private final String bytecodeName;
  private final Loc loc;
  private final TypeInfo definingType;
  private final TypeInfo type;
  private final ModifierGroup modifiers;
  private final Object value;
  private final TypeInfo emitType;

  AbstractFieldInfo(Builder<? extends Builder, ? extends AbstractFieldInfo> builder) {
    this.type = builder.type;
    // Both names are interned, and the location comes from the name identifier rather than from a
    // separate builder field.
    this.name = MyInterner.intern(builder.name.value);
    this.bytecodeName = MyInterner.intern(builder.bytecodeName);
    this.loc = builder.name.loc;
    this.modifiers = builder.modifiers;
    this.value = builder.value;
    this.definingType = builder.definingType;
    this.emitType = builder.emitType;
  }

  @Override
  public String toString() {
    // emitType is left out of the text.
    return MoreObjects.toStringHelper(this)
        .add("name", name)
        .add("bytecodeName", bytecodeName)
        .add("loc", loc)
        .add("definingType", definingType)
        .add("type", type)
        .add("modifiers", modifiers)
        .add("value", value)
        .toString();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public ModifierGroup getModifiers() {
    return modifiers;
  }

  @Override
  public final <T> T accept(MemberVisitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public Loc getLoc() {
    return loc;
  }

  @Override
  public TypeInfo getEmitType() {
    return emitType;
  }

  @Override
  public String getBytecodeName() {
    return bytecodeName;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public TypeInfo getType() {
    return type;
  }

  public abstract static class Builder<B extends Builder, Field extends AbstractFieldInfo> {

    private Identifier name;

    private String bytecodeName;

    private ModifierGroup modifiers;

    private TypeInfo type;
    private TypeRef typeRef;

    private Object value;

    private TypeInfo definingType;
    private TypeInfo emitType;

    public Loc getLoc() {
      return name.loc;
    }

    public TypeRef getTypeRef() {
      return typeRef;
    }

    public B setTypeRef(TypeRef typeRef) {
      // setTypeRef and setType exclude each other: whichever is set first makes the other's
      // assertion fail when assertions are enabled.
      assert type == null;
      this.typeRef = typeRef;
      return (B) this;
    }

    public B setName(String name) {
      return setName(JadtFactory.identifier(name));
    }

    public B setName(Identifier name) {
      this.name = name;
      return (B) this;
    }

    public B setType(TypeInfo type) {
      assert typeRef == null;
      this.type = type;
      return (B) this;
    }

    public ModifierGroup getModifiers() {
      return modifiers;
    }

    public B setModifiers(ModifierGroup modifiers) {
      this.modifiers = modifiers;
      return (B) this;
    }

    /**
     * Only a string literal initializer survives; any other expression, or an empty Optional,
     * stores null.
     */
    public B setValue(Optional<Expr> assignment) {
      this.value = ConstantValue.get(assignment);
      return (B) this;
    }

    public B setDefiningType(TypeInfo classType) {
      this.definingType = classType;
      return (B) this;
    }

    /**
     * Needs setType to have been called, since a bare type reference can be resolved only through
     * a resolver.
     */
    public Field build() {
      return buildWorker(null);
    }

    public Field build(SymbolResolver symbols) {
      return buildWorker(symbols);
    }

    protected abstract Field creator();

    private Field buildWorker(SymbolResolver symbols) {
      assert type != null || typeRef != null : "type not set";
      assert name != null : "name not set";
      assert modifiers != null : "modifiers not set";
      assert definingType != null : "defining type not set";

      // Resolution is relative to the defining type. The resolved type, emit type and bytecode
      // name are written back into the builder, so a second build from the same builder reuses
      // them instead of deriving them again.
      if (type == null) {
        assert symbols != null;
        this.type = symbols.lookupTypeInfo(definingType, typeRef);
      }
      this.emitType = TypeInfoUtil.getEmitType(type);

      // No setter for bytecodeName exists in this builder, so on a fresh builder it is always
      // derived below.
      if (this.bytecodeName == null) {
        switch (definingType.getUnitType()) {
          case TRIGGER:
          case ENUM:
            this.bytecodeName = name.value;
            break;
          default:
            this.bytecodeName =
                (this.modifiers.has(ModifierTypeInfos.STATIC) ? STATIC_NAME_STRING : "")
                    + this.name.value;
            break;
        }
      }
      // creator runs last so that the subclass constructor, through super, sees every derived
      // value.
      return creator();
    }
  }
}
