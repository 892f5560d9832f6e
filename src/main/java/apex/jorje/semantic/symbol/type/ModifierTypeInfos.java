/*
 * Defines each Apex modifier as a shared constant built when the interface is initialized. Each
 * constant has a bytecode name, a JVM access opcode or a bytecode-visible flag, and a supplier for
 * its rule group. Every supplier builds an AnnotationRuleGroup naming its own constant, with hard
 * rules on which elements may carry it; some add further hard rules, soft rules or a context rule.
 * Because the suppliers are lambdas, they read constants such as ABSTRACT or VIRTUAL only when
 * they run. A constant declared later in the file is therefore not read while the earlier one is
 * being built.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRules;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.GlobalContextRule;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;

import org.objectweb.asm.Opcodes;

/**
 * The modifiers of Apex. Those with a JVM access flag carry it as their opcode; the others have
 * none and are written into the emitted class as annotation values instead. The Apex name is the
 * bytecode name. Rule groups refer back to the constants, so they are supplied lazily, as in
 * {@link AnnotationTypeInfos}.
 */
public interface ModifierTypeInfos {
    /**
     * Allowed on class, interface, enum, method, constructor, field and property. Triggers are not
     * in the list, unlike for the compiler-only modifiers built by internalRuleGroup.
     */
    ModifierTypeInfo PUBLIC = ModifierTypeInfo.builder()
            .setBytecodeName("public")
            .setOpcode(Opcodes.ACC_PUBLIC)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.PUBLIC)
                    .addHardRules(AnnotationRules.allowedElements(
                            Element.CLASS, Element.INTERFACE, Element.ENUM, Element.METHOD,
                            Element.CONSTRUCTOR, Element.FIELD, Element.PROPERTY))
                    .build())
            .build();

    /**
     * Uses the same seven elements as PUBLIC and no other rule. Any combination with other access
     * modifiers is left to rules outside this group.
     */
    ModifierTypeInfo PRIVATE = ModifierTypeInfo.builder()
            .setBytecodeName("private")
            .setOpcode(Opcodes.ACC_PRIVATE)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.PRIVATE)
                    .addHardRules(AnnotationRules.allowedElements(
                            Element.CLASS, Element.INTERFACE, Element.ENUM, Element.METHOD,
                            Element.CONSTRUCTOR, Element.FIELD, Element.PROPERTY))
                    .build())
            .build();

    /**
     * A new protected method needs a virtual or abstract defining type; an override may be
     * protected anywhere.
     */
    ModifierTypeInfo PROTECTED = ModifierTypeInfo.builder()
            .setBytecodeName("protected")
            .setOpcode(Opcodes.ACC_PROTECTED)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.PROTECTED)
                    .addHardRules(AnnotationRules.allowedElements(
                            Element.CLASS, Element.INTERFACE, Element.ENUM, Element.METHOD,
                            Element.CONSTRUCTOR, Element.FIELD, Element.PROPERTY))
                    .addSoftRules(AnnotationRules.elementSpecific(
                            AnnotationRules.noNewProtectedMethod(), Element.METHOD))
                    .build())
            .build();

    /**
     * Global has no JVM flag. An inner type can only be global inside a global type.
     */
    ModifierTypeInfo GLOBAL = ModifierTypeInfo.builder()
            .setBytecodeName("global")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.GLOBAL)
                    .addHardRules(
                            AnnotationRules.allowedElements(
                                    Element.CLASS, Element.INTERFACE, Element.ENUM, Element.METHOD,
                                    Element.CONSTRUCTOR, Element.FIELD, Element.PROPERTY),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.enclosingType(
                                            AnnotationRules.requiredModifiers(ModifierTypeInfos.GLOBAL)),
                                    Element.CLASS, Element.INTERFACE, Element.ENUM))
                    .setContextRule(GlobalContextRule.get())
                    .build())
            .build();

    /**
     * Static fields and properties are allowed in top-level types only.
     */
    ModifierTypeInfo STATIC = ModifierTypeInfo.builder()
            .setBytecodeName("static")
            .setOpcode(Opcodes.ACC_STATIC)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.STATIC)
                    .addHardRules(
                            AnnotationRules.allowedElements(Element.METHOD, Element.FIELD, Element.PROPERTY),
                            AnnotationRules.disallowedModifiers(ModifierTypeInfos.ABSTRACT),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.requiredTopLevel(), Element.FIELD, Element.PROPERTY))
                    .build())
            .build();

    /**
     * Classes are final unless declared virtual or abstract, so final on a class is redundant.
     */
    ModifierTypeInfo FINAL = ModifierTypeInfo.builder()
            .setBytecodeName("final")
            .setOpcode(Opcodes.ACC_FINAL)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.FINAL)
                    .addHardRules(
                            AnnotationRules.allowedElements(
                                    Element.CLASS, Element.METHOD, Element.FIELD, Element.PROPERTY),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.redundantModifier(ModifierTypeInfos.FINAL), Element.CLASS))
                    .build())
            .build();

    /**
     * An abstract method of a class needs an abstract class, must be global in a global type and
     * cannot be deprecated; abstract implies virtual.
     */
    ModifierTypeInfo ABSTRACT = ModifierTypeInfo.builder()
            .setBytecodeName("abstract")
            .setOpcode(Opcodes.ACC_ABSTRACT)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.ABSTRACT)
                    .addHardRules(
                            AnnotationRules.allowedElements(Element.CLASS, Element.METHOD),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.unitTypeSpecific(
                                            AnnotationRules.definingType(
                                                    AnnotationRules.requiredModifiers(ModifierTypeInfos.ABSTRACT)),
                                            UnitType.CLASS),
                                    Element.METHOD),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.definingTypeCondition(
                                            AnnotationRules.requiredModifiers(ModifierTypeInfos.GLOBAL),
                                            ModifierTypeInfos.GLOBAL),
                                    Element.METHOD),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.disallowedModifiers(AnnotationTypeInfos.DEPRECATED),
                                    Element.METHOD),
                            AnnotationRules.equivalentModifier(ModifierTypeInfos.VIRTUAL))
                    .build())
            .build();

    /**
     * Inner classes of an anonymous block are virtual already.
     */
    ModifierTypeInfo VIRTUAL = ModifierTypeInfo.builder()
            .setBytecodeName("virtual")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.VIRTUAL)
                    .addHardRules(
                            AnnotationRules.allowedElements(Element.CLASS, Element.METHOD, Element.PROPERTY),
                            AnnotationRules.elementSpecific(
                                    AnnotationRules.enclosingUnitTypeSpecific(
                                            AnnotationRules.redundantModifier(ModifierTypeInfos.VIRTUAL),
                                            UnitType.ANONYMOUS),
                                    Element.CLASS))
                    .build())
            .build();

    /**
     * Sets no opcode, so it is carried only as a bytecode-visible value. Its group checks only the
     * element kind, which must be a method or a property.
     */
    ModifierTypeInfo OVERRIDE = ModifierTypeInfo.builder()
            .setBytecodeName("override")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.OVERRIDE)
                    .addHardRules(AnnotationRules.allowedElements(Element.METHOD, Element.PROPERTY))
                    .build())
            .build();

    /**
     * Unlike OVERRIDE, it sets no bytecode-visible flag and carries the JVM transient access flag
     * instead. It is allowed on fields and properties only.
     */
    ModifierTypeInfo TRANSIENT = ModifierTypeInfo.builder()
            .setBytecodeName("transient")
            .setOpcode(Opcodes.ACC_TRANSIENT)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.TRANSIENT)
                    .addHardRules(AnnotationRules.allowedElements(Element.FIELD, Element.PROPERTY))
                    .build())
            .build();

    /**
     * Has no JVM flag and is written out as a bytecode-visible value. It is allowed on methods
     * only, and its group has no rules beyond the element check.
     */
    ModifierTypeInfo TEST_METHOD = ModifierTypeInfo.builder()
            .setBytecodeName("testMethod")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.TEST_METHOD)
                    .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                    .build())
            .build();

    /**
     * A webservice member cannot be deprecated, nor belong to a deprecated type.
     */
    ModifierTypeInfo WEB_SERVICE = ModifierTypeInfo.builder()
            .setBytecodeName("webService")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.WEB_SERVICE)
                    .addHardRules(
                            AnnotationRules.allowedElements(Element.METHOD, Element.FIELD, Element.PROPERTY),
                            AnnotationRules.disallowedModifiers(AnnotationTypeInfos.DEPRECATED),
                            AnnotationRules.definingType(
                                    AnnotationRules.disallowedModifiers(AnnotationTypeInfos.DEPRECATED)))
                    .setContextRule(WebServiceContextRule.get())
                    .build())
            .build();

    /**
     * Has no JVM flag and is written out as a bytecode-visible value. Its group checks only that
     * the element is a class; interfaces and enums are rejected by the element list.
     */
    ModifierTypeInfo WITH_SHARING = ModifierTypeInfo.builder()
            .setBytecodeName("withSharing")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.WITH_SHARING)
                    .addHardRules(AnnotationRules.allowedElements(Element.CLASS))
                    .build())
            .build();

    /**
     * Mirrors WITH_SHARING: bytecode visible, no opcode, classes only, and its group holds only
     * the element check.
     */
    ModifierTypeInfo WITHOUT_SHARING = ModifierTypeInfo.builder()
            .setBytecodeName("withoutSharing")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> AnnotationRuleGroup.builder()
                    .setModifier(ModifierTypeInfos.WITHOUT_SHARING)
                    .addHardRules(AnnotationRules.allowedElements(Element.CLASS))
                    .build())
            .build();

    /**
     * Marks members generated by the compiler that are not visible to code.
     */
    ModifierTypeInfo HIDDEN = ModifierTypeInfo.builder()
            .setBytecodeName("hidden")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> internalRuleGroup(ModifierTypeInfos.HIDDEN))
            .build();

    /**
     * Marks code written in the source, as opposed to code generated for it.
     */
    ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED = ModifierTypeInfo.builder()
            .setBytecodeName("explicitStatementExecuted")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> internalRuleGroup(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED))
            .build();

    /**
     * Marks a property getter that takes its visibility from the property, as older versions did.
     */
    ModifierTypeInfo LEGACY_DEFAULT_GETTER = ModifierTypeInfo.builder()
            .setBytecodeName("legacyDefaultGetter")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> internalRuleGroup(ModifierTypeInfos.LEGACY_DEFAULT_GETTER))
            .build();

    /**
     * The setter counterpart of LEGACY_DEFAULT_GETTER. It is bytecode visible and uses the shared
     * compiler-only rule group, so no element kind rejects it.
     */
    ModifierTypeInfo LEGACY_DEFAULT_SETTER = ModifierTypeInfo.builder()
            .setBytecodeName("legacyDefaultSetter")
            .setBytecodeVisible(true)
            .setRuleGroup(() -> internalRuleGroup(ModifierTypeInfos.LEGACY_DEFAULT_SETTER))
            .build();

    /**
     * Modifiers that only the compiler adds are allowed on every element.
     */
    private static AnnotationRuleGroup internalRuleGroup(ModifierTypeInfo modifier) {
        // Builds a new group on each call, tagged with the modifier passed in so the group reports
        // the right owner. This is the only element list here that includes TRIGGER, which makes
        // it the widest. It has no soft or context rule.
        return AnnotationRuleGroup.builder()
                .setModifier(modifier)
                .addHardRules(AnnotationRules.allowedElements(
                        Element.CLASS, Element.INTERFACE, Element.ENUM, Element.TRIGGER, Element.METHOD,
                        Element.CONSTRUCTOR, Element.FIELD, Element.PROPERTY))
                .build();
    }
}
