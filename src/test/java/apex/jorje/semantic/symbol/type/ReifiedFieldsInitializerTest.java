/*
 * Tests `ReifiedFieldsInitializer` on a type "foo" with one placeholder T, reified with Integer.
 * Each test puts one field in the unreified type's table and then asks the initializer for the
 * reified type's fields. It expects exactly one clone with the same name and modifiers, the
 * reified type as defining type, and T converted to Integer while other types stay unchanged.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.tester.matchers.IsType;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ReifiedFieldsInitializerTest {

  /**
   * Placeholders and concrete types pair up by position: T at index 0 is reified as INTEGER at
   * index 0.
   */
  private static final List<TypeInfo> ARGUMENT_TYPE_INFOS =
      ImmutableList.of(
          ArgumentTypeInfos.T
          );
  private static final List<TypeInfo> TYPES =
      ImmutableList.of(
          TypeInfos.INTEGER
          );

  /**
   * The tests add fields to this table after the types are built, and they expect the initializer
   * to see those fields through `nonGenericType`.
   */
  private FieldTable fields;
  private GenericTypeInfo nonGenericType;
  private GenericTypeInfo genericType;
  private ReifiedFieldsInitializer initializer;

  @BeforeMethod
  public void setUp() {
    fields = new StandardFieldTable();
    nonGenericType =
        GenericTypeInfo.builder()
            .setApexBytecodeName("foo")
            .setTypeArguments(ARGUMENT_TYPE_INFOS)
            .setFields(fields)
            .buildResolved();

    genericType =
        GenericTypeInfo.builder()
            .setUnreifiedType(nonGenericType)
            .setTypeArguments(TYPES)
            .buildResolved();

    initializer = new ReifiedFieldsInitializer();
  }

  /**
   * The name is compared twice; the defining type must be the reified type, never the original's
   * `nonGenericType`.
   */
  private void assertCloneField(FieldInfo newField, FieldInfo originalField, TypeInfo reifiedType) {
    MatcherAssert.assertThat(newField.getName(), Matchers.is(originalField.getName()));

    // assert everything is the same OTHER than defining type and field type
    MatcherAssert.assertThat(newField.getModifiers(), Matchers.is(originalField.getModifiers()));
    MatcherAssert.assertThat(newField.getName(), Matchers.is(originalField.getName()));
    MatcherAssert.assertThat(newField.getDefiningType(), IsType.isType(genericType));
    MatcherAssert.assertThat(newField.getType(), IsType.isType(reifiedType));
  }

  @Test
  public void testFieldTypeConverted() {
    FieldInfo originalField =
        StandardFieldInfo.builder()
            .setName("foo")
            .setDefiningType(nonGenericType)
            .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
            .setType(ArgumentTypeInfos.T)
            .build();

    fields.add(originalField);
    // The table is resolved after the add and before the initializer reads it.
    fields.resolve();

    // This local `fields` hides the table field of the same name for the rest of the method.
    Iterable<FieldInfo> fields = initializer.get(genericType).all();

    MatcherAssert.assertThat(fields, Matchers.iterableWithSize(1));
    // The field declared as T must come back as INTEGER.
    assertCloneField(Iterables.getOnlyElement(fields), originalField, TypeInfos.INTEGER);
  }

  @Test
  public void testFieldTypeNotConverted() {
    FieldInfo originalField =
        StandardFieldInfo.builder()
            .setName("foo")
            .setDefiningType(nonGenericType)
            .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
            .setType(TypeInfos.STRING)
            .build();

    fields.add(originalField);
    fields.resolve();

    Iterable<FieldInfo> fields = initializer.get(genericType).all();

    MatcherAssert.assertThat(fields, Matchers.iterableWithSize(1));
    // STRING has no entry in the resolution map, so the clone keeps STRING.
    assertCloneField(Iterables.getOnlyElement(fields), originalField, TypeInfos.STRING);
  }
}
