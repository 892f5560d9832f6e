/*
 * Exercises generic types made by GenericTypeInfoFactory and by the builder: element, key and
 * value types read back through CollectionTypeInfoUtil, the encoded bytecode names and signatures,
 * basic types, equivalence, and the nesting depth beyond which a generic type no longer resolves.
 */
package apex.jorje.semantic.symbol.type;

import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import org.testng.annotations.Test;

public class GenericTypeInfoTest {
    @Test
    public void testList() {
        GenericTypeInfo list = GenericTypeInfoFactory.createList(TypeInfos.INTEGER);
        assertThat(CollectionTypeInfoUtil.getElementType(list), isType(TypeInfos.INTEGER));
        // The bytecode name appends the argument's bytecode name to the base class name between
        // "$$l" and "$$r"; the type signature wraps that in the JVM object form "L...;".
        assertThat(list.getBytecodeName(), is("com/salesforce/api/fast/List$$ljava/lang/Integer$$r"));
        assertThat(list.getTypeSignature(),
                is("Lcom/salesforce/api/fast/List$$ljava/lang/Integer$$r;"));
        assertThat(list.getBasicType(), is(TypeInfos.LIST.getBasicType()));
    }

    @Test
    public void testSet() {
        GenericTypeInfo set = GenericTypeInfoFactory.createSet(TypeInfos.INTEGER);
        assertThat(CollectionTypeInfoUtil.getElementType(set), isType(TypeInfos.INTEGER));
        assertThat(set.getBasicType(), is(BasicType.SET));
        assertThat(set.getBytecodeName(), is("com/salesforce/api/fast/Set$$ljava/lang/Integer$$r"));
        // The Apex name keeps source syntax with angle brackets, unlike the encoded bytecode name.
        assertThat(set.getApexName(), is("Set<Integer>"));
    }

    @Test
    public void testMap() {
        GenericTypeInfo map = GenericTypeInfoFactory.createMap(TypeInfos.INTEGER, TypeInfos.STRING);
        assertThat(CollectionTypeInfoUtil.getKeyType(map), isType(TypeInfos.INTEGER));
        assertThat(CollectionTypeInfoUtil.getValueType(map), isType(TypeInfos.STRING));
        // Two arguments are joined by "$$c", key Integer first and then value String, inside one
        // "$$l"..."$$r" pair.
        assertThat(map.getBytecodeName(), is(
                "com/salesforce/api/fast/Map$$ljava/lang/Integer$$cjava/lang/String$$r"));
        assertThat(map.getTypeSignature(), is(
                "Lcom/salesforce/api/fast/Map$$ljava/lang/Integer$$cjava/lang/String$$r;"));
        assertThat(map.getBasicType(), is(TypeInfos.MAP.getBasicType()));
    }
    
    @Test
    public void testEquals() {
        // map1 and map2 are built separately from the same base and arguments, so their
        // equivalence shows the check compares structure rather than identity.
        GenericTypeInfo map1 = GenericTypeInfo.builder()
                .setUnreifiedType(TypeInfos.MAP)
                .setTypeArguments(TypeInfos.INTEGER, TypeInfos.STRING)
                .build();
        
        GenericTypeInfo map2 = GenericTypeInfo.builder()
                .setUnreifiedType(TypeInfos.MAP)
                .setTypeArguments(TypeInfos.INTEGER, TypeInfos.STRING)
                .build();
        
        // Each variant below differs from map1 in one way: too few arguments, the wrong key type
        // with the right count, too many arguments, or LIST instead of MAP as the base.
        GenericTypeInfo invalidArguments1 = GenericTypeInfo.builder()
                .setUnreifiedType(TypeInfos.MAP)
                .setTypeArguments(TypeInfos.STRING)
                .build();
        
        GenericTypeInfo invalidArguments2 = GenericTypeInfo.builder()
                .setUnreifiedType(TypeInfos.MAP)
                .setTypeArguments(TypeInfos.STRING, TypeInfos.STRING)
                .build();
        
        GenericTypeInfo invalidArguments3 = GenericTypeInfo.builder()
                .setUnreifiedType(TypeInfos.MAP)
                .setTypeArguments(TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING)
                .build();
        
        
        GenericTypeInfo invalidType = GenericTypeInfo.builder()
                .setUnreifiedType(TypeInfos.LIST)
                .setTypeArguments(TypeInfos.INTEGER, TypeInfos.STRING)
                .build();
        
        assertThat(TypeInfoEquivalence.isEquivalent(map1, map2), is(true));
        assertThat(TypeInfoEquivalence.isEquivalent(map1, invalidArguments1), is(false));
        assertThat(TypeInfoEquivalence.isEquivalent(map1, invalidArguments2), is(false));
        assertThat(TypeInfoEquivalence.isEquivalent(map1, invalidArguments3), is(false));
        assertThat(TypeInfoEquivalence.isEquivalent(map1, invalidType), is(false));
    }
    
    @Test
    public void testDepth() {
        TypeInfo type = TypeInfos.INTEGER;
        // After iteration i the type is i + 1 lists deep around Integer, so the loop ends at
        // exactly MAX_SIZE levels, each of which must still resolve.
        for(int i = 0; i < GenericTypeInfo.MAX_SIZE; i++) {
            type = GenericTypeInfoFactory.createList(type);
            assertThat("Type should be resolved: " + type, type.isResolved(), is(true));
        }
        
        // One more wrap makes MAX_SIZE + 1 levels, the first depth that must come back unresolved.
        type = GenericTypeInfoFactory.createList(type);
        assertThat("Type should NOT be resolved: " + type, type.isResolved(), is(false));
    }
}
