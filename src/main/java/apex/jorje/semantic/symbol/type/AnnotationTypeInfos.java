/*
 * Defines the fixed catalogue of standard annotations as StandardAnnotationTypeInfo constants.
 * Each one is built from a builder with an Apex-facing name, a bytecode name, optional typed
 * properties with defaults and value rules, and a rule group. Each rule group is produced inside a
 * Guava Supplier whose get() ties the group back to its own constant and adds hard rules, soft
 * rules and sometimes a context rule. Some groups check one annotation against another: the five
 * HTTP method annotations require RestResource on the defining type and reject IsTest and Future.
 * String constants hold the property names that callers and several annotations share.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRules;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRules;
import apex.jorje.semantic.ast.modifier.rule.AuraEnabledContextRule;
import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.ast.modifier.rule.FutureContextRule;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.ReadOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.SfdcOnlyContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestSetupContextRule;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds only constants. As interface fields they are implicitly public, static and final, and they
 * are assigned in the order written when the interface is initialized. That is why every rule
 * group, which names its own constant, is built lazily through a Supplier rather than inline.
 */
public interface AnnotationTypeInfos {
  /**
   * SfdcOnly has one boolean property, value, which defaults to true. Its hard rules require
   * internal visibility and allow seven element kinds: classes, interfaces, enums, methods,
   * constructors, fields and properties. SfdcOnlyContextRule is attached as its context rule.
   */
  StandardAnnotationTypeInfo SFDC_ONLY =
      StandardAnnotationTypeInfo.builder()
          .setApexName("SfdcOnly")
          .setBytecodeName("sfdcOnly")
          .setProperties(
              AnnotationProperty.builder()
                  .setName("value")
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(true)
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                // SFDC_ONLY is read when get() runs, not when the anonymous class is created.
                // Invoked after the field is assigned, this yields the finished constant; an
                // invocation from inside this same initializer would see null.
                @Override
                public AnnotationRuleGroup get() {
                  // Each call of get() builds a new AnnotationRuleGroup; nothing here caches the
                  // result.
                  return AnnotationRuleGroup.builder()
                      .setModifier(SFDC_ONLY)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.CLASS,
                              Element.METHOD,
                              Element.FIELD,
                              Element.PROPERTY,
                              Element.CONSTRUCTOR,
                              Element.INTERFACE,
                              Element.ENUM))
                      .setContextRule(SfdcOnlyContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * Deprecated has no properties and accepts the same seven element kinds as SfdcOnly. It always
   * requires the global modifier. On methods only, elementSpecific scopes an extra ban on abstract
   * and webService to Element.METHOD, so an abstract global class may still be deprecated.
   */
  StandardAnnotationTypeInfo DEPRECATED =
      StandardAnnotationTypeInfo.builder()
          .setApexName("Deprecated")
          .setBytecodeName("deprecated")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // All of Deprecated's checks are hard rules; unlike most entries below, it adds
                  // no soft rules and no context rule.
                  return AnnotationRuleGroup.builder()
                      .setModifier(DEPRECATED)
                      .addHardRules(
                          AnnotationRules.allowedElements(
                              Element.METHOD,
                              Element.CONSTRUCTOR,
                              Element.CLASS,
                              Element.FIELD,
                              Element.PROPERTY,
                              Element.ENUM,
                              Element.INTERFACE),
                          AnnotationRules.requiredModifiers(ModifierTypeInfos.GLOBAL),
                          AnnotationRules.elementSpecific(
                              AnnotationRules.disallowedModifiers(
                                  ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.WEB_SERVICE),
                              Element.METHOD))
                      .build();
                }
              })
          .build();

  /**
   * AuraEnabled applies only to methods, fields and properties, and that placement is its single
   * hard rule. The access requirement and the field-only ban on static are soft rules, kept in a
   * separate list from placement.
   */
  StandardAnnotationTypeInfo AURA_ENABLED =
      StandardAnnotationTypeInfo.builder()
          .setApexName("AuraEnabled")
          .setBytecodeName("auraEnabled")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // requiredAnyModifier takes global and public as alternatives, so either one
                  // satisfies it. For example, a public method passes without global, and a public
                  // static field still fails the Element.FIELD-scoped static ban.
                  return AnnotationRuleGroup.builder()
                      .setModifier(AURA_ENABLED)
                      .addHardRules(
                          AnnotationRules.allowedElements(
                              Element.METHOD, Element.FIELD, Element.PROPERTY))
                      .addSoftRules(
                          AnnotationRules.requiredAnyModifier(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC),
                          AnnotationRules.elementSpecific(
                              AnnotationRules.disallowedModifiers(ModifierTypeInfos.STATIC),
                              Element.FIELD))
                      .setContextRule(AuraEnabledContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * ReadOnly has no properties and is allowed only on methods. Any further checks come from
   * ReadOnlyContextRule.
   */
  StandardAnnotationTypeInfo READ_ONLY =
      StandardAnnotationTypeInfo.builder()
          .setApexName("ReadOnly")
          .setBytecodeName("readOnly")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(READ_ONLY)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .setContextRule(ReadOnlyContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * HiddenFromDoc has the same hard rules as SfdcOnly: internal visibility and the same seven
   * element kinds. It has no properties and no context rule.
   */
  StandardAnnotationTypeInfo HIDDEN_FROM_DOC =
      StandardAnnotationTypeInfo.builder()
          .setApexName("HiddenFromDoc")
          .setBytecodeName("hiddenFromDoc")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(HIDDEN_FROM_DOC)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.CLASS,
                              Element.METHOD,
                              Element.FIELD,
                              Element.PROPERTY,
                              Element.CONSTRUCTOR,
                              Element.INTERFACE,
                              Element.ENUM))
                      .build();
                }
              })
          .build();

  /**
   * UseConnectSerializer is internal-only and allowed on classes alone, with no properties and no
   * soft rules.
   */
  StandardAnnotationTypeInfo USE_CONNECT_SERIALIZER =
      StandardAnnotationTypeInfo.builder()
          .setApexName("UseConnectSerializer")
          .setBytecodeName("useConnectSerializer")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(USE_CONNECT_SERIALIZER)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(Element.CLASS))
                      .build();
                }
              })
          .build();

  /**
   * UseConnectDeserializer has the same rule set as UseConnectSerializer. Its group must name
   * USE_CONNECT_DESERIALIZER in setModifier, or it would be bound to the serializer annotation.
   */
  StandardAnnotationTypeInfo USE_CONNECT_DESERIALIZER =
      StandardAnnotationTypeInfo.builder()
          .setApexName("UseConnectDeserializer")
          .setBytecodeName("useConnectDeserializer")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(USE_CONNECT_DESERIALIZER)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(Element.CLASS))
                      .build();
                }
              })
          .build();

  /**
   * Property names used by the annotations below. CALLOUT appears on both RemoteAction and Future,
   * and ON_INSTALL on both IsTest and TestSetup. SEE_ALL_DATA, DELAY, LIMITS and MESSAGE_SET_NAME
   * each name a property of a single annotation.
   */
  String SEE_ALL_DATA = "seeAllData";
  String ON_INSTALL = "onInstall";
  String CALLOUT = "callout";
  String DELAY = "delay";
  String LIMITS = "limits";
  String MESSAGE_SET_NAME = "messageSetName";

  /**
   * Batchable declares messageSetName as a required string property and is restricted to classes
   * under internal visibility.
   */
  StandardAnnotationTypeInfo BATCHABLE =
      StandardAnnotationTypeInfo.builder()
          .setApexName("Batchable")
          .setBytecodeName("batchable")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(MESSAGE_SET_NAME)
                  .setType(AnnotationProperty.Type.STRING)
                  .setRequired()
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(BATCHABLE)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(Element.CLASS))
                      .build();
                }
              })
          .build();

  // FYI, MIN_API_VERSION_NAME and MAX_API_VERSION_NAME are camelCased names, in contrast to their
  // Java constant equvialents
  String MIN_API_VERSION_NAME = "minApiVersion";
  String MAX_API_VERSION_NAME = "maxApiVersion";

  /**
   * VisibleApiVersion carries two integer properties, minApiVersion and maxApiVersion. Neither is
   * marked required or given a default, and each value is checked on its own by the hard rule
   * validApiVersion.
   */
  StandardAnnotationTypeInfo VISIBLE_API_VERSION =
      StandardAnnotationTypeInfo.builder()
          .setApexName("VisibleApiVersion")
          .setBytecodeName("visibleApiVersion")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(MIN_API_VERSION_NAME)
                  .setType(AnnotationProperty.Type.INTEGER)
                  .setRules(
                      AnnotationPropertyRuleGroup.builder()
                          .addHardRules(AnnotationPropertyRules.validApiVersion())
                          .build())
                  .build(),
              AnnotationProperty.builder()
                  .setName(MAX_API_VERSION_NAME)
                  .setType(AnnotationProperty.Type.INTEGER)
                  .setRules(
                      AnnotationPropertyRuleGroup.builder()
                          .addHardRules(AnnotationPropertyRules.validApiVersion())
                          .build())
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // Allowed on fields, properties, methods and constructors, but not on any type
                  // declaration, and only where internal visibility holds.
                  return AnnotationRuleGroup.builder()
                      .setModifier(VISIBLE_API_VERSION)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.FIELD,
                              Element.PROPERTY,
                              Element.METHOD,
                              Element.CONSTRUCTOR,
                              Element.PROPERTY))
                      .build();
                }
              })
          .build();

  /**
   * ApiVersion has a single required integer, value, which must pass validApiVersion. It is the
   * only entry here that admits triggers, alongside classes and enums. requiredTopLevel keeps it
   * off nested types.
   */
  StandardAnnotationTypeInfo API_VERSION =
      StandardAnnotationTypeInfo.builder()
          .setApexName("ApiVersion")
          .setBytecodeName("apiVersion")
          .setProperties(
              AnnotationProperty.builder()
                  .setName("value")
                  .setType(AnnotationProperty.Type.INTEGER)
                  .setRequired()
                  .setRules(
                      AnnotationPropertyRuleGroup.builder()
                          .addHardRules(AnnotationPropertyRules.validApiVersion())
                          .build())
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(API_VERSION)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.CLASS, Element.ENUM, Element.TRIGGER),
                          AnnotationRules.requiredTopLevel())
                      .build();
                }
              })
          .build();

  /**
   * RemoteAction has a boolean callout property that defaults to false and applies only to
   * methods. Its hard rules start with an inline permission check, followed by placement. Its soft
   * rules require static, global or public access, and at least Version.V170.
   * RemoteActionContextRule is its context rule.
   */
  StandardAnnotationTypeInfo REMOTE_ACTION =
      StandardAnnotationTypeInfo.builder()
          .setApexName("RemoteAction")
          .setBytecodeName("remoteAction")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(CALLOUT)
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(false)
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(REMOTE_ACTION)
                      .addHardRules(
                          (context, modifiers, name) -> {
                            // An inline rule with the same three-argument shape as the
                            // AnnotationRules factories. It asks the access evaluator reached
                            // through context.getSymbols() whether the RemoteAction permission is
                            // present, and it does not consult modifiers or name.
                            if (!context
                                .getSymbols()
                                .getAccessEvaluator()
                                .hasRemoteActionPerm()) {
                              // When the permission is absent, the rule records an error on the
                              // current node from the annotation.not.supported label, with this
                              // annotation as the argument. It then returns normally and throws
                              // nothing.
                              context.addNodeError(
                                  I18nSupport.getLabel("annotation.not.supported", REMOTE_ACTION));
                            }
                          },
                          AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.requiredModifiers(ModifierTypeInfos.STATIC),
                          AnnotationRules.requiredAnyModifier(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC),
                          AnnotationRules.minVersion(Version.V170))
                      .setContextRule(RemoteActionContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * IsTest is stored under the bytecode name testMethod, not a name derived from IsTest.
   * seeAllData's default depends on the version: the lambda returns true below V174 and false at
   * V174 or later. For example, an IsTest without seeAllData under a version older than V174 reads
   * as seeAllData true. Setting the property is itself subject to minVersion(V174). onInstall
   * defaults to false.
   */
  StandardAnnotationTypeInfo IS_TEST =
      StandardAnnotationTypeInfo.builder()
          .setApexName("IsTest")
          .setBytecodeName("testMethod")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(SEE_ALL_DATA)
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(version -> !version.isGreaterThanOrEqual(Version.V174))
                  .setRules(
                      AnnotationPropertyRuleGroup.builder()
                          .addHardRules(AnnotationPropertyRules.minVersion(Version.V174))
                          .build())
                  .build(),
              AnnotationProperty.builder()
                  .setName(ON_INSTALL)
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(false)
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // Hard rules allow IsTest only on top-level classes and methods. Soft rules
                  // require test methods to be static and forbid test classes from being virtual
                  // or abstract. From V184 on, they also require a test method's defining type to
                  // carry IsTest; minVersioned wraps definingType, which applies requiredModifiers
                  // to the enclosing type, not to the method. IS_TEST refers to itself here, read
                  // when get() runs.
                  return AnnotationRuleGroup.builder()
                      .setModifier(IS_TEST)
                      .addHardRules(
                          AnnotationRules.allowedElements(Element.CLASS, Element.METHOD),
                          AnnotationRules.requiredTopLevel())
                      .addSoftRules(
                          AnnotationRules.elementSpecific(
                              AnnotationRules.requiredModifiers(ModifierTypeInfos.STATIC),
                              Element.METHOD),
                          AnnotationRules.elementSpecific(
                              AnnotationRules.disallowedModifiers(
                                  ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT),
                              Element.CLASS),
                          AnnotationRules.elementSpecific(
                              AnnotationRules.minVersioned(
                                  AnnotationRules.definingType(
                                      AnnotationRules.requiredModifiers(IS_TEST)),
                                  Version.V184),
                              Element.METHOD))
                      .setContextRule(TestContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * Immutable set of the twelve strings accepted as items of Future's limits property.
   * validStrings checks the items against this set. HEAP501MB alone is further gated by its own
   * org permission through permGuardedString, so a value can be in this set and still be rejected.
   */
  Set<String> FUTURE_LIMIT_OPTIONS =
      ImmutableSet.of(
          "HEAP501MB",
          "STATEMENTS2M",
          "2xHeap",
          "3xHeap",
          "2xCpu",
          "3xCpu",
          "2xSoql",
          "3xSoql",
          "2xDml",
          "3xDml",
          "2xDmlRows",
          "3xDmlRows");

  /**
   * Future declares delay, limits and callout. delay is an integer defaulting to 0, and using it
   * at all needs the ENHANCED_FUTURES permission as a hard rule. Its value must lie between 0 and
   * TimeUnit.MINUTES.toSeconds(15), which is 900, inclusive, as soft rules: for example 900
   * passes, while 901 or -1 fails. limits is given no type and uses the same permission guard.
   * callout is a boolean defaulting to false.
   */
  StandardAnnotationTypeInfo FUTURE =
      StandardAnnotationTypeInfo.builder()
          .setApexName("Future")
          .setBytecodeName("future")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(DELAY)
                  .setType(AnnotationProperty.Type.INTEGER)
                  .defaultValue(0)
                  .setRules(
                      AnnotationPropertyRuleGroup.builder()
                          .addHardRules(
                              AnnotationPropertyRules.permGuarded(
                                  PlaceholderOrgPerm.ENHANCED_FUTURES))
                          .addSoftRules(
                              AnnotationPropertyRules.greaterThanOrEqual(0),
                              AnnotationPropertyRules.lessThanOrEqual(
                                  (int) TimeUnit.MINUTES.toSeconds(15)))
                          .build())
                  .build(),
              AnnotationProperty.builder()
                  .setName(LIMITS)
                  // Don't check validation of the attribute itself, only that the individual array
                  // items are valid. We have to do extra validation of the items because they
                  // differ based on permissioning.
                  .setRules(
                      AnnotationPropertyRuleGroup.builder()
                          .addHardRules(
                              AnnotationPropertyRules.permGuarded(
                                  PlaceholderOrgPerm.ENHANCED_FUTURES))
                          .addSoftRules(
                              AnnotationPropertyRules.validStrings(FUTURE_LIMIT_OPTIONS),
                              AnnotationPropertyRules.permGuardedString(
                                  "HEAP501MB", PlaceholderOrgPerm.HEAP_LIMIT_501MB))
                          .build())
                  .build(),
              AnnotationProperty.builder()
                  .setName(CALLOUT)
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(false)
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // Future is allowed only on methods. Soft rules require static and reject both
                  // the testMethod modifier and the IsTest annotation in one disallowedModifiers
                  // list, which accepts modifier and annotation constants together.
                  // FutureContextRule supplies the context rule.
                  return AnnotationRuleGroup.builder()
                      .setModifier(FUTURE)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.requiredModifiers(ModifierTypeInfos.STATIC),
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST))
                      .setContextRule(FutureContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * TestSetup carries onInstall, a boolean that defaults to false, just as IsTest does.
   */
  StandardAnnotationTypeInfo TEST_SETUP =
      StandardAnnotationTypeInfo.builder()
          .setApexName("TestSetup")
          .setBytecodeName("testSetup")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(ON_INSTALL)
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(false)
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // TestSetup is confined to top-level methods by hard rules. Its soft rules
                  // require the defining type to carry IsTest, require static, reject the
                  // testMethod modifier and the IsTest annotation on the same method, and demand
                  // at least V174, the same version at which IsTest's seeAllData default turns
                  // false.
                  return AnnotationRuleGroup.builder()
                      .setModifier(TEST_SETUP)
                      .addHardRules(
                          AnnotationRules.allowedElements(Element.METHOD),
                          AnnotationRules.requiredTopLevel())
                      .addSoftRules(
                          AnnotationRules.definingType(
                              AnnotationRules.requiredModifiers(IS_TEST)),
                          AnnotationRules.requiredModifiers(ModifierTypeInfos.STATIC),
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST),
                          AnnotationRules.minVersion(Version.V174))
                      .setContextRule(TestSetupContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * Property names declared by both InvocableMethod and InvocableVariable.
   */
  String INVOCABLE_DESCRIPTION = "description";
  String INVOCABLE_LABEL = "label";

  /**
   * InvocableMethod declares description and label with only a name: no type, default, required
   * flag or rules are set on either.
   */
  StandardAnnotationTypeInfo INVOCABLE_METHOD =
      StandardAnnotationTypeInfo.builder()
          .setApexName("InvocableMethod")
          .setBytecodeName("invocableMethod")
          .setProperties(
              AnnotationProperty.builder().setName(INVOCABLE_DESCRIPTION).build(),
              AnnotationProperty.builder().setName(INVOCABLE_LABEL).build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // An invocable method must be a static method with global or public access, at
                  // version V194 or later. InvocableContextRule.get() also supplies
                  // InvocableVariable's context rule.
                  return AnnotationRuleGroup.builder()
                      .setModifier(INVOCABLE_METHOD)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.requiredModifiers(ModifierTypeInfos.STATIC),
                          AnnotationRules.requiredAnyModifier(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC),
                          AnnotationRules.minVersion(Version.V194))
                      .setContextRule(InvocableContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * Name of the boolean property that only InvocableVariable declares; it defaults to false.
   */
  String INVOCABLE_VARIABLE_REQUIRED = "required";

  /**
   * InvocableVariable declares the two shared properties plus required.
   */
  StandardAnnotationTypeInfo INVOCABLE_VARIABLE =
      StandardAnnotationTypeInfo.builder()
          .setApexName("InvocableVariable")
          .setBytecodeName("invocableVariable")
          .setProperties(
              AnnotationProperty.builder().setName(INVOCABLE_DESCRIPTION).build(),
              AnnotationProperty.builder().setName(INVOCABLE_LABEL).build(),
              AnnotationProperty.builder()
                  .setName(INVOCABLE_VARIABLE_REQUIRED)
                  .setType(AnnotationProperty.Type.BOOLEAN)
                  .defaultValue(false)
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // An invocable variable must be a field. Soft rules reject static and final,
                  // require V194 or later and global or public access, and, through definingType,
                  // reject a private enclosing type. The list order differs from
                  // InvocableMethod's, but both hold the version and access checks.
                  return AnnotationRuleGroup.builder()
                      .setModifier(INVOCABLE_VARIABLE)
                      .addHardRules(AnnotationRules.allowedElements(Element.FIELD))
                      .addSoftRules(
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL),
                          AnnotationRules.minVersion(Version.V194),
                          AnnotationRules.requiredAnyModifier(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC),
                          AnnotationRules.definingType(
                              AnnotationRules.disallowedModifiers(ModifierTypeInfos.PRIVATE)))
                      .setContextRule(InvocableContextRule.get())
                      .build();
                }
              })
          .build();

  /**
   * TestVisible has no properties, no soft rules and no context rule. Its only rule allows the
   * same seven element kinds as SfdcOnly, and unlike SfdcOnly it carries no internalVisible rule.
   */
  StandardAnnotationTypeInfo TEST_VISIBLE =
      StandardAnnotationTypeInfo.builder()
          .setApexName("TestVisible")
          .setBytecodeName("testVisible")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(TEST_VISIBLE)
                      .addHardRules(
                          AnnotationRules.allowedElements(
                              Element.CLASS,
                              Element.METHOD,
                              Element.FIELD,
                              Element.PROPERTY,
                              Element.CONSTRUCTOR,
                              Element.INTERFACE,
                              Element.ENUM))
                      .build();
                }
              })
          .build();

  /**
   * Name of RestResource's single property.
   */
  String REST_RESOURCE_URL_MAPPING_NAME = "urlMapping";

  /**
   * RestResource's urlMapping property is marked required but given no type here. The annotation
   * is allowed on classes, enums and interfaces, and soft rules require global and at least V172.
   * The five HTTP method annotations below require it on their defining type.
   */
  StandardAnnotationTypeInfo REST_RESOURCE =
      StandardAnnotationTypeInfo.builder()
          .setApexName("RestResource")
          .setBytecodeName("restResource")
          .setProperties(
              AnnotationProperty.builder()
                  .setName(REST_RESOURCE_URL_MAPPING_NAME)
                  .setRequired()
                  .build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(REST_RESOURCE)
                      .addHardRules(
                          AnnotationRules.allowedElements(
                              Element.CLASS, Element.ENUM, Element.INTERFACE))
                      .addSoftRules(
                          AnnotationRules.requiredModifiers(ModifierTypeInfos.GLOBAL),
                          AnnotationRules.minVersion(Version.V172))
                      .build();
                }
              })
          .build();

  /**
   * HttpDelete, HttpGet, HttpPut, HttpPost and HttpPatch carry the same rule set. Each is
   * method-only, cannot be combined with the testMethod modifier, IsTest or Future, must be global
   * and static, and must sit in a type carrying RestResource. A rule added to one of the five is
   * not picked up by the others.
   */
  StandardAnnotationTypeInfo HTTP_DELETE =
      StandardAnnotationTypeInfo.builder()
          .setApexName("HttpDelete")
          .setBytecodeName("httpDelete")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  // Each call of get() constructs a new HttpRequestContextRule bound to
                  // HTTP_DELETE, whereas most other entries here take their context rule from a
                  // static get().
                  return AnnotationRuleGroup.builder()
                      .setModifier(HTTP_DELETE)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD,
                              AnnotationTypeInfos.IS_TEST,
                              AnnotationTypeInfos.FUTURE),
                          AnnotationRules.requiredModifiers(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC),
                          AnnotationRules.definingType(
                              AnnotationRules.requiredModifiers(REST_RESOURCE)))
                      .setContextRule(new HttpRequestContextRule(HTTP_DELETE))
                      .build();
                }
              })
          .build();

  /**
   * Same rule set as HttpDelete, with the HttpRequestContextRule bound to HTTP_GET.
   */
  StandardAnnotationTypeInfo HTTP_GET =
      StandardAnnotationTypeInfo.builder()
          .setApexName("HttpGet")
          .setBytecodeName("httpGet")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(HTTP_GET)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD,
                              AnnotationTypeInfos.IS_TEST,
                              AnnotationTypeInfos.FUTURE),
                          AnnotationRules.requiredModifiers(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC),
                          AnnotationRules.definingType(
                              AnnotationRules.requiredModifiers(REST_RESOURCE)))
                      .setContextRule(new HttpRequestContextRule(HTTP_GET))
                      .build();
                }
              })
          .build();

  /**
   * Same rule set as HttpDelete, with the HttpRequestContextRule bound to HTTP_PUT.
   */
  StandardAnnotationTypeInfo HTTP_PUT =
      StandardAnnotationTypeInfo.builder()
          .setApexName("HttpPut")
          .setBytecodeName("httpPut")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(HTTP_PUT)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD,
                              AnnotationTypeInfos.IS_TEST,
                              AnnotationTypeInfos.FUTURE),
                          AnnotationRules.requiredModifiers(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC),
                          AnnotationRules.definingType(
                              AnnotationRules.requiredModifiers(REST_RESOURCE)))
                      .setContextRule(new HttpRequestContextRule(HTTP_PUT))
                      .build();
                }
              })
          .build();

  /**
   * Same rule set as HttpDelete, with the HttpRequestContextRule bound to HTTP_POST.
   */
  StandardAnnotationTypeInfo HTTP_POST =
      StandardAnnotationTypeInfo.builder()
          .setApexName("HttpPost")
          .setBytecodeName("httpPost")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(HTTP_POST)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD,
                              AnnotationTypeInfos.IS_TEST,
                              AnnotationTypeInfos.FUTURE),
                          AnnotationRules.requiredModifiers(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC),
                          AnnotationRules.definingType(
                              AnnotationRules.requiredModifiers(REST_RESOURCE)))
                      .setContextRule(new HttpRequestContextRule(HTTP_POST))
                      .build();
                }
              })
          .build();

  /**
   * Same rule set as HttpDelete, with the HttpRequestContextRule bound to HTTP_PATCH.
   */
  StandardAnnotationTypeInfo HTTP_PATCH =
      StandardAnnotationTypeInfo.builder()
          .setApexName("HttpPatch")
          .setBytecodeName("httpPatch")
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(HTTP_PATCH)
                      .addHardRules(AnnotationRules.allowedElements(Element.METHOD))
                      .addSoftRules(
                          AnnotationRules.disallowedModifiers(
                              ModifierTypeInfos.TEST_METHOD,
                              AnnotationTypeInfos.IS_TEST,
                              AnnotationTypeInfos.FUTURE),
                          AnnotationRules.requiredModifiers(
                              ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC),
                          AnnotationRules.definingType(
                              AnnotationRules.requiredModifiers(REST_RESOURCE)))
                      .setContextRule(new HttpRequestContextRule(HTTP_PATCH))
                      .build();
                }
              })
          .build();

  /**
   * PermGuard requires a value property with no type set. It is internal-only and allowed on the
   * same seven element kinds as SfdcOnly, listed in a different order.
   */
  StandardAnnotationTypeInfo PERM_GUARD =
      StandardAnnotationTypeInfo.builder()
          .setApexName("PermGuard")
          .setBytecodeName("permGuard")
          .setProperties(AnnotationProperty.builder().setName("value").setRequired().build())
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(PERM_GUARD)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.CLASS,
                              Element.INTERFACE,
                              Element.ENUM,
                              Element.FIELD,
                              Element.METHOD,
                              Element.CONSTRUCTOR,
                              Element.PROPERTY))
                      .build();
                }
              })
          .build();

  /**
   * setBytecodeVisible(false) is called only here and in AllowCertifiedApex; every other entry
   * leaves the builder's default for that flag. PrivateApi is internal-only and allowed on
   * classes, interfaces, methods and constructors.
   */
  StandardAnnotationTypeInfo PRIVATE_API =
      StandardAnnotationTypeInfo.builder()
          .setApexName("PrivateApi")
          .setBytecodeName("privateApi")
          .setBytecodeVisible(false)
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(PRIVATE_API)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.CLASS, Element.INTERFACE, Element.METHOD, Element.CONSTRUCTOR))
                      .build();
                }
              })
          .build();

  /**
   * AllowCertifiedApex has the same rules and bytecode visibility as PrivateApi. Only its names
   * and the constant bound by setModifier differ.
   */
  StandardAnnotationTypeInfo ALLOW_CERTIFIED_APEX =
      StandardAnnotationTypeInfo.builder()
          .setApexName("AllowCertifiedApex")
          .setBytecodeName("allowCertifiedApex")
          .setBytecodeVisible(false)
          .setRuleGroup(
              new Supplier<AnnotationRuleGroup>() {
                @Override
                public AnnotationRuleGroup get() {
                  return AnnotationRuleGroup.builder()
                      .setModifier(ALLOW_CERTIFIED_APEX)
                      .addHardRules(
                          AnnotationRules.internalVisible(),
                          AnnotationRules.allowedElements(
                              Element.CLASS, Element.INTERFACE, Element.METHOD, Element.CONSTRUCTOR))
                      .build();
                }
              })
          .build();
}
