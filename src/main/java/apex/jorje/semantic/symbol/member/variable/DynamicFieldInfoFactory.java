/*
 * Builds the dynamic fields used for component properties, flow properties and schema describe
 * values. Each has a fixed name, type and modifiers, plus load and store callbacks that push
 * constant strings onto the operand stack and then call a runtime method. Every method passes a
 * TypeInfo to setType and calls build without a resolver. Only the two property methods set store
 * callbacks, so the other fields can be read but carry no code for assignment.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.SObjectDynamicMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import shaded.org.objectweb.asm.Opcodes;

@SfdcCalled
public final class DynamicFieldInfoFactory {
  @SfdcCalled
  public static DynamicFieldInfo createVfProperty(
      TypeInfo definingType,
      TypeInfo type,
      ModifierGroup modifiers,
      String propertyName,
      String name,
      boolean isAllowedInVfExpressions) {
    // On read, the stack receives propertyName and then the field's own name before the getter
    // call. On write, SWAP first exchanges the top two stack entries, then only the field name is
    // pushed before the setter, so propertyName plays no part in stores.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(modifiers)
        .setName(name)
        .isAllowedInVfExpressions(isAllowedInVfExpressions)
        .setLoadEmitter(
            (emitter, info, context) -> {
              emitter.push(context.loc, propertyName);
              emitter.push(context.loc, info.getName());
              emitter.emit(context.loc, ComponentMethods.vfPropGetter(info));
            })
        .setStoreEmitter(
            (emitter, info, context) -> {
              emitter.emit(context.loc, Opcodes.SWAP);
              emitter.push(context.loc, info.getName());
              emitter.emit(context.loc, ComponentMethods.vfPropSetter(info));
            })
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createFlowProperty(
      TypeInfo definingType, TypeInfo type, ModifierGroup modifiers, String name) {
    // Reads call the flow getter with nothing pushed, so it works on what the stack already holds,
    // and that call is marked with a synthetic location rather than the use site's.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(modifiers)
        .setName(name)
        .setLoadEmitter(
            (emitter, info, context) ->
                emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropGetter(info)))
        .setStoreEmitter(
            (emitter, info, context) -> {
              // Only the SWAP carries the use-site location; the setter call gets a synthetic one.
              emitter.emit(context.loc, Opcodes.SWAP);
              emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropSetter(info));
            })
        .build();
  }

  /** Creates a {@link Schema.SObjectType} for a given entity. */
  @SfdcCalled
  public static DynamicFieldInfo createSObjectTypeDescribe(
      TypeInfo definingType, TypeInfo type, String name, String entityReference) {
    // Static and global, with no store callback, so the field can only be read.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL_STATIC)
        .setName(name)
        .setLoadEmitter(
            (emitter, info, context) -> {
              emitter.push(context.loc, entityReference);
              emitter.emit(context.loc, DatabaseMethods.getSObjectType());
            })
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createNoValidationOrCodeGenNeededField(
      TypeInfo definingType, TypeInfo type, String name) {
    // Reads of this field add no instructions, since its load callback is NOOP, and it has no
    // store callback.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL_STATIC)
        .setName(name)
        .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createSObjectFieldDescribe(
      TypeInfo definingType,
      TypeInfo type,
      ModifierGroup modifiers,
      String name,
      String entityName,
      String entityFieldName,
      String entityFieldNamespace) {
    // A read pushes three strings in the order entity name, field name, namespace, all with
    // synthetic locations, before calling getApexFieldToken; reordering the pushes would change
    // which argument each string becomes.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(modifiers)
        .setName(name)
        .setLoadEmitter(
            (emitter, info, context) -> {
              emitter.push(Loc._SyntheticLoc(), entityName);
              emitter.push(Loc._SyntheticLoc(), entityFieldName);
              emitter.push(Loc._SyntheticLoc(), entityFieldNamespace);
              emitter.emit(Loc._SyntheticLoc(), DatabaseMethods.getApexFieldToken());
            })
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createSObjectTypeDescribeResult(
      TypeInfo definingType, TypeInfo type, String name, String entityReference) {
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL_STATIC)
        .setName(name)
        .setLoadEmitter(
            (emitter, info, context) -> {
              // The value getSObjectType leaves is cast to the internal SObject type before
              // getTypeDescribe turns it into the describe result; the JVM throws
              // ClassCastException at run time if the value is not of that type.
              emitter.push(context.loc, entityReference);
              emitter.emit(context.loc, DatabaseMethods.getSObjectType());
              // CHECKCAST
              emitter.emitType(context.loc, Opcodes.CHECKCAST, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
              emitter.emit(context.loc, SObjectDynamicMethods.getTypeDescribe());
            })
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createDescribeResultFields(TypeInfo definingType, TypeInfo type) {
    // Not static and pushes nothing, so the getFields call applies to the value already on the
    // stack; the field name is the fixed string fields.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL)
        .setName("fields")
        .setLoadEmitter(
            (emitter, info, context) ->
                emitter.emit(context.loc, SObjectDynamicMethods.getFields()))
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createDescribeResultFieldSets(
      TypeInfo definingType, TypeInfo type) {
    // Same shape as createDescribeResultFields, under the lower-case name fieldsets.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL)
        .setName("fieldsets")
        .setLoadEmitter(
            (emitter, info, context) ->
                emitter.emit(context.loc, SObjectDynamicMethods.getFieldSets()))
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createSchemaSObjectTypeFieldDescribe(
      TypeInfo definingType, TypeInfo type, String fieldName) {
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL)
        .setName(fieldName)
        .setLoadEmitter(
            (emitter, info, context) -> {
              // getFieldType runs after the name is pushed, and getFieldDescribe runs on what it
              // leaves, so the two calls must stay in this order.
              emitter.push(context.loc, fieldName);
              emitter.emit(context.loc, SObjectDynamicMethods.getFieldType());
              emitter.emit(context.loc, SObjectDynamicMethods.getFieldDescribe());
            })
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createSchemaSObjectTypeFieldSetDescribe(
      TypeInfo definingType, TypeInfo type, String fieldName) {
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL)
        .setName(fieldName)
        .setLoadEmitter(
            (emitter, info, context) -> {
              // Unlike the field describe, only one call follows the pushed name, with no further
              // describe step.
              emitter.push(context.loc, fieldName);
              emitter.emit(context.loc, SObjectDynamicMethods.getFieldSetType());
            })
        .build();
  }

  @SfdcCalled
  public static DynamicFieldInfo createNameField(
      TypeInfo definingType, TypeInfo type, String fieldName) {
    // A read just pushes the field name as a string constant, so the value is the name itself: a
    // field named Account reads as Account, whatever type the caller gave.
    return DynamicFieldInfo.builder()
        .setDefiningType(definingType)
        .setType(type)
        .setModifiers(ModifierGroups.GLOBAL)
        .setName(fieldName)
        .setLoadEmitter((emitter, info, context) -> emitter.push(context.loc, fieldName))
        .build();
  }
}
