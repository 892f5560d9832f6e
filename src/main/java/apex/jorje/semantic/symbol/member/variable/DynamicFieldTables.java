/*
 * Supplies the lookup logic for several dynamic field tables: component facets, component
 * expressions, labels and pages. Each table runs its lambda on the first lookup of a name. It
 * builds a DynamicFieldInfo when the symbol provider or component type recognises the name, and
 * otherwise returns null, which leaves the name uncached. The built fields carry load callbacks
 * and, for the component tables, store callbacks that emit the getter and setter calls.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.VfComponentMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Strings;

import shaded.org.objectweb.asm.Opcodes;

// Extra dynamic field tables.
public class DynamicFieldTables {
  private DynamicFieldTables() {}

  // Dynamic field table for VisualForce components like <apex:component>'s, who have
  // facets.
  public static DynamicFieldTable createFacetsTable(VfComponentTypeInfo type) {
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          // A facet field is typed as a pages component and is global but not static; its store
          // callback swaps the top two stack entries and pushes the facet name before calling
          // setFacet.
          if (type.hasFacet(name)) {
            return DynamicFieldInfo.builder()
                .setDefiningType(type)
                .setType(InternalTypeInfos.APEX_PAGES_COMPONENT)
                .setModifiers(ModifierGroups.GLOBAL)
                .setName(name)
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      emitter.push(context.loc, name);
                      emitter.emit(context.loc, VfComponentMethods.getFacet(type));
                    })
                .setStoreEmitter(
                    (emitter, info, context) -> {
                      emitter.emit(context.loc, Opcodes.SWAP);
                      emitter.push(context.loc, name);
                      emitter.emit(context.loc, VfComponentMethods.setFacet(type));
                    })
                .build();
          }
          return null;
        });
  }

  public static DynamicFieldTable createExpressionsTable(VfComponentTypeInfo type) {
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          // The name is looked up in the component's ordinary field table; a missing or
          // non-dynamic field yields null, as does a dynamic field without the expression flag.
          FieldInfo field = type.fields().get(symbols, referencingType, name, false);
          if (field instanceof DynamicFieldInfo) {
            DynamicFieldInfo dynamicField = (DynamicFieldInfo) field;

            // If this is not allowed then we return null.
            if (!dynamicField.isAllowedInVfExpressions()) {
              return null;
            }

            // The mirror field keeps the original name and modifiers but is always typed String.
            // Its callbacks read and write the expression text for that name through the
            // component, not through the original field's own emitters.
            return DynamicFieldInfo.builder()
                .setDefiningType(type)
                .setType(TypeInfos.STRING)
                .setModifiers(field.getModifiers())
                .setName(field.getName())
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      emitter.push(context.loc, field.getName());
                      emitter.emit(context.loc, VfComponentMethods.getExpression(type));
                    })
                .setStoreEmitter(
                    (emitter, info, context) -> {
                      emitter.emit(context.loc, Opcodes.SWAP);
                      emitter.push(context.loc, field.getName());
                      emitter.emit(context.loc, VfComponentMethods.setExpression(type));
                    })
                .build();
          }
          return null;
        });
  }

  // Memoized label tables, one per defining type.
  public static Initializer<FieldTable, TypeInfo> createLabelTable(Namespace namespace) {
    return Initializers.memoize(
        new Initializer<FieldTable, TypeInfo>() {

          @Override
          public FieldTable get(TypeInfo type) {
            // The namespace is captured once, so the table for every type reports labels from the
            // same namespace.
            return createLabelTable(type, namespace);
          }
        });
  }

  private static DynamicFieldTable createLabelTable(TypeInfo definingType, Namespace namespace) {
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          // The check depends on referencingType, but the table caches by name alone. A name is
          // therefore built from the first referencing type that finds it, and later lookups
          // return that field without asking the provider again.
          if (symbols
              .getSymbolProvider()
              .hasLabelField(referencingType, namespace, name)) {
            return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(TypeInfos.STRING)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setNamespace(namespace)
                .setName(name)
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      // Both strings are lower-cased before being pushed, so namespace MyNs and
                      // label Greeting reach getExternalLabel as myns and greeting.
                      emitter.push(context.loc, namespace.toString().toLowerCase());
                      emitter.push(context.loc, info.getName().toLowerCase());
                      emitter.emit(context.loc, SystemMethods.getExternalLabel());
                    })
                .build();
          }
          return null;
        });
  }

  public static DynamicFieldTable createPageTable() {
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          String pageReference =
              symbols.getSymbolProvider().getPageReference(referencingType, name);
          // A null or empty page reference means the page is unknown, and the table then returns
          // null.
          if (!Strings.isNullOrEmpty(pageReference)) {
            TypeInfo pageReferenceType =
                symbols.lookupTypeInfo(referencingType, InternalTypeInfos.SYSTEM_PAGE_REFERENCE);
            return DynamicFieldInfo.builder()
                .setDefiningType(symbols.getPageTypeInfo())
                .setType(pageReferenceType)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      // NEW allocates the object and DUP keeps a second reference, because the
                      // constructor call consumes one; the initialised page reference object is
                      // left on the stack as the field's value.
                      emitter.emitType(context.loc, Opcodes.NEW, pageReferenceType);
                      emitter.emit(context.loc, Opcodes.DUP);
                      emitter.push(context.loc, pageReference);
                      emitter.emit(
                          context.loc,
                          ObjectMethods.constructor(pageReferenceType, TypeInfos.STRING));
                    })
                .build();
          }
          return null;
        });
  }
}
