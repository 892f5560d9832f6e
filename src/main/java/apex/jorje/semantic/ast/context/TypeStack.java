package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.collect.Queues;

import java.util.BitSet;
import java.util.Deque;

import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.Opcodes;

/**
 * A stack for keeping track of the current type we are in while generating
 * bytecode.
 *
 */
public class TypeStack {

	private final Deque<TypeContext> quack;

	public TypeStack() {
		this.quack = Queues.newArrayDeque();
	}

	public void push(TypeContext clazz) {
		quack.push(clazz);
	}

	public void pop() {
		// Popping finishes the class through visitEnd, so nothing may be written to this type's
		// writer afterwards.
		TypeContext clazz = quack.pop();
		clazz.classWriter.visitEnd();
	}

	public TypeContext peek() {
		return quack.peek();
	}
	
	public boolean isEmpty() {
		return quack.isEmpty();
	}

	public static class TypeContext {

		public static Builder builder() {
			return new Builder();
		}

		private final TypeInfo type;
		private final Loc loc;
		private final ClassWriter classWriter;

		//Represents additional/synthetic code locations not actually mapped to real line numbers in a file.
		private final BitSet additionalCodeLocations;

		//Represents code locations to remove.
		private final BitSet suppressedCodeLocations;

		//All known code locations for this type.
		private final BitSet knownCodeLocations;

		/**
		 * The builder must have a type set, because the location and flags are read from its
		 * modifiers.
		 */
		private TypeContext(Builder builder) {
			this.type = builder.type;
			this.loc = type.getModifiers().getLoc();
			this.classWriter = builder.classWriter;

			// Interfaces, triggers and anonymous blocks have no super type; their class files extend
			// Object. A JVM interface extends nothing else, so an interface becomes one only then.
			final TypeInfo superType = type.parents().superType();
			final boolean isInterface = superType == null && type.getUnitType() == UnitType.INTERFACE;

			// top level types drop the private flag; every type but an interface gets ACC_SUPER
			int javaModifiers = type.getModifiers().getJavaModifiers();
			// Integer.MAX_VALUE clears only the sign bit, so nested types keep every flag. A
			// top-level type with 0x0003 (public and private) becomes 0x0001 here and 0x0021 after
			// ACC_SUPER.
			javaModifiers &= (TypeInfoUtil.isTopLevel(type) ? ~Opcodes.ACC_PRIVATE : Integer.MAX_VALUE);
			javaModifiers |= isInterface ? Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT : Opcodes.ACC_SUPER;

			// Class file version 1.1 keeps JSR and RET legal, and finally blocks are emitted with
			// them. Class files of version 51 and later must not contain them. No generic
			// signature is written.
			classWriter.visit(Opcodes.V1_1, javaModifiers,
					type.getBytecodeName(),
					null,
					TypeNameUtil.erasedBytecodeName(superType == null ? TypeInfos.OBJECT : superType),
					TypeNameUtil.erasedBytecodeNames(type.parents().immediateInterfaces()));

			this.knownCodeLocations = new BitSet();
			this.additionalCodeLocations = new BitSet();
			this.suppressedCodeLocations = new BitSet();
		}

		public TypeInfo getType() {
			return type;
		}

		public CodeUnitDetails getCodeUnitDetails() {
			return type.getCodeUnitDetails();
		}

		public Loc getLoc() {
			return loc;
		}

		public ClassWriter getClassWriter() {
			return classWriter;
		}

		//Line numbers are tracked here in bitmaps.

		public void addAdditionalCodeLocation(int line) {
			// An additional location always overrides suppression. It is unsuppressed here, and
			// addSuppressedCodeLocation ignores it afterwards.
			suppressedCodeLocations.clear(line);
			knownCodeLocations.set(line);
			additionalCodeLocations.set(line);
		}

		public void addSuppressedCodeLocation(int line) {
			if (additionalCodeLocations.get(line)) {
				return;
			}
			suppressedCodeLocations.set(line);
		}

		public void removeSuppressedCodeLocation(int line) {
			suppressedCodeLocations.clear(line);
		}

		public BitSet getAdditionalCodeLocations() {
			return additionalCodeLocations;
		}

		public BitSet getSuppressedCodeLocations() {
			return suppressedCodeLocations;
		}

		/**
		 * Marks the code location as known and returns true if it was not
		 * known before.
		 */
		public boolean setKnownCodeLocations(int line) {
			boolean oldValue = knownCodeLocations.get(line);
			knownCodeLocations.set(line);
			return !oldValue;
		}

		public BitSet getKnownCodeLocations() {
			knownCodeLocations.xor(suppressedCodeLocations);
			return knownCodeLocations;
		}

		public static class Builder {
			private TypeInfo type;
			private ClassWriter classWriter;

			private Builder() {
			}

			public TypeContext build() {
				// Without a supplied writer, ASM computes max stack and max locals but no stack
				// map frames, which version 1.1 classes do not use.
				classWriter = classWriter == null ? new ClassWriter(ClassWriter.COMPUTE_MAXS) : classWriter;
				return new TypeContext(this);
			}

			public Builder setClassWriter(ClassWriter classWriter) {
				this.classWriter = classWriter;
				return this;
			}

			public Builder setType(TypeInfo type) {
				this.type = type;
				return this;
			}

		}

	}

}
