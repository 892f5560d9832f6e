/*
 * Represents a field with no ordinary storage. Reading and writing it means emitting whatever
 * bytecode its load and store callbacks produce, and each callback receives the emitter, the field
 * and the visitor context. It also carries an optional namespace and a flag that decides whether
 * expression tables may expose it, and it reports NONE as its member type.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.Member;

public class DynamicFieldInfo extends AbstractFieldInfo {

  public interface VariableEmitter {
    /**
     * Emits nothing, for fields whose reads need no generated code.
     */
    VariableEmitter NOOP = (emitter, field, context) -> {
      // NOOP
    };

    void emit(Emitter emitter, DynamicFieldInfo field, VariableVisitor.Context context);
  }

  private final VariableEmitter loadEmitter;
  /**
   * Stays null when the builder never sets it, as with the read-only fields the factory creates.
   */
  private final VariableEmitter storeEmitter;
  private final Namespace namespace;
  /**
   * Defaults to false because the builder's boolean starts unset; only fields with it set to true
   * pass the expression-table filter.
   */
  private final boolean isAllowedInVfExpressions;

  private DynamicFieldInfo(Builder builder) {
    super(builder);
    this.storeEmitter = builder.storeEmitter;
    this.loadEmitter = builder.loadEmitter;
    this.namespace = builder.namespace;
    this.isAllowedInVfExpressions = builder.isAllowedInVfExpressions;
  }

  public static Builder builder() {
    return new Builder();
  }

  public VariableEmitter getLoadEmitter() {
    return loadEmitter;
  }

  public VariableEmitter getStoreEmitter() {
    return storeEmitter;
  }

  public Namespace getNamespace() {
    return namespace;
  }

  /**
   * This overload serves variable visitors and also passes the context, unlike the member-visitor
   * accept inherited from the base class.
   */
  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  @Override
  public Member.Type getMemberType() {
    return Member.Type.NONE;
  }

  public boolean isAllowedInVfExpressions() {
    return isAllowedInVfExpressions;
  }

  public static class Builder
      extends AbstractFieldInfo.Builder<DynamicFieldInfo.Builder, DynamicFieldInfo> {
    private VariableEmitter loadEmitter;
    private VariableEmitter storeEmitter;
    private Namespace namespace;
    private boolean isAllowedInVfExpressions;

    private Builder() {
      // Force usage of the wrappers
    }

    @Override
    public DynamicFieldInfo creator() {
      return new DynamicFieldInfo(this);
    }

    public Builder setLoadEmitter(VariableEmitter loadEmitter) {
      this.loadEmitter = loadEmitter;
      return this;
    }

    public Builder setNamespace(Namespace namespace) {
      this.namespace = namespace;
      return this;
    }

    public Builder setStoreEmitter(VariableEmitter storeEmitter) {
      this.storeEmitter = storeEmitter;
      return this;
    }

    public Builder isAllowedInVfExpressions(boolean isAllowedInVfExpressions) {
      this.isAllowedInVfExpressions = isAllowedInVfExpressions;
      return this;
    }
  }
}
