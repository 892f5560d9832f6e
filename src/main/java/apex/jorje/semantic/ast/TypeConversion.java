/*
 * Generates the bytecode that converts a value already on the operand stack from one Apex type to
 * another, and reports through Conversion whether code was emitted and whether a CHECKCAST is
 * still needed. emit tests its cases in a fixed order: conversion to Object, equivalent types,
 * SObject list to SObject, String collections or maps to Id ones, and then a switch on the old
 * basic type. Any pair it does not handle returns CAST. emitOrCheckCast wraps emit, adds the
 * CHECKCAST when asked, and uses checkCastType to pick the cast target. Most numeric paths guard
 * with DUP and IFNULL so that a null value passes through untouched.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.Version;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class TypeConversion {
    /**
     * Callers that only need the value converted use this method. CAST and YES_CAST both end in a
     * CHECKCAST, while YES and NO leave the stack exactly as emit left it.
     */
    public static void emitOrCheckCast(Loc loc, Emitter emitter, TypeInfo oldType, TypeInfo newType) {
        if (emit(loc, emitter, oldType, newType).emitCheckCast()) {
            emitter.emitType(loc, Opcodes.CHECKCAST, checkCastType(newType));
        }
    }

    /**
     * Gives the type that the CHECKCAST in emitOrCheckCast names.
     */
    public static TypeInfo checkCastType(TypeInfo type) {
        switch (type.getBasicType()) {
            case LIST:
            case SET:
            case MAP:
                // collections are cast to their full type, everything else to its root type
                return type;
            default:
                return GenericTypeInfoUtil.getRootType(type);
        }
    }

    /**
     * Expects the old-typed value on top of the operand stack and leaves the new-typed value in
     * its place. One Label serves every branch, and each path places it at most once, as the
     * target of its IFNULL guard. The String-to-Id collection and map branches have no net stack
     * effect: DUP and the pushed name are consumed by the instanceOf call, and its result is
     * popped, so the same reference stands as the converted value.
     */
    public static Conversion emit(Loc loc, Emitter emitter, TypeInfo oldType, TypeInfo newType) {
        Label branch = new Label();
        if (TypeInfoEquivalence.isEquivalent(newType, TypeInfos.OBJECT)) {
            // Any conversion to Object needs no real conversion; before V164 a cast is still emitted.
            return emitter.getVersion().isGreaterThanOrEqual(Version.V164)
                    ? Conversion.YES
                    : Conversion.YES_CAST;
        } else if (TypeInfoEquivalence.isEquivalent(oldType, newType)) {
            // Equivalent types need neither conversion code nor a cast.
            return Conversion.NO;
        } else if (SObjectTypeInfoUtil.isSObjectList(oldType)) {
            if (newType.getBasicType() == BasicType.SOBJECT) {
                // DUP the list
                emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                // a null list is left as it is
                emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNULL, branch);
                // take the first SObject of the list
                emitter.push(loc, newType.getBytecodeName());
                // The call takes the list and the pushed name and leaves one SObject. On the null
                // path the jump skips the call with only the null list on the stack.
                emitter.emit(loc, ListMethods.getFirstSObjectBytecode());
                // Both paths meet here with exactly one value on the stack.
                emitter.emit(branch);

                return Conversion.YES;
            }
        } else if (isCollectionStringToId(oldType, newType)) {
            // DUP the collection
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            // target type name
            emitter.push(Loc._SyntheticLoc(), newType.getBytecodeName());
            // Returns a boolean to determine if the instance is a given type
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.instanceOf());
            // pops test condition
            emitter.emit(Loc._SyntheticLoc(), Opcodes.POP);
            // the original collection stays on the stack

            return Conversion.YES;
        } else if (isMapStringToId(oldType, newType)) {
            // DUP the map
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            // target type name
            emitter.push(Loc._SyntheticLoc(), newType.getBytecodeName());
            // Returns a boolean to determine if the instance is a given type
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.instanceOf());
            // pops test condition
            emitter.emit(Loc._SyntheticLoc(), Opcodes.POP);
            // the original map stays on the stack

            return Conversion.YES;
        }

        // Reached only when no branch above returned. Each case handles the pairs it knows and
        // breaks to the final CAST otherwise, so a pair such as Date to String gets a plain cast.
        switch (oldType.getBasicType()) {
            // SObject values are never converted here and always end in CAST.
            case SOBJECT:
                break;
            case STRING:
                switch (newType.getBasicType()) {
                    case ID:
                        // No IFNULL guard is emitted around this call, unlike the numeric cases
                        // below.
                        emitter.emit(loc, IdMethods.valueOfNullOk());
                        return Conversion.YES;
                }
                break;
            case ID:
                switch (newType.getBasicType()) {
                    case STRING:
                        emitter.emit(loc, StringMethods.valueOfId());
                        return Conversion.YES;
                }
                break;
            case OBJECT:
                switch (newType.getBasicType()) {
                    // Object to SObject is left to the CAST at the end.
                    case SOBJECT:
                        break;
                    case DOUBLE:
                    case LONG:
                    case INTEGER:
                    case DECIMAL:
                    case DATE:
                    case DATE_TIME:
                    case STRING:
                        // The target's bytecode name is pushed as an extra argument, so the one
                        // convert call serves all seven target types listed above.
                        emitter.push(loc, newType.getBytecodeName());
                        emitter.emit(loc, SystemMethods.convert());
                        return Conversion.YES;

                    case ID:
                        emitter.emit(loc, IdMethods.valueOfNullOk());
                        return Conversion.YES;
                    default:
                        break;
                }
                break;
            // A null value needs neither conversion nor cast for any target except Id, which still
            // goes through the Id factory. This case returns on every path, so it never reaches
            // the final CAST.
            case NULL:
                switch (newType.getBasicType()) {
                    case ID:
                        emitter.emit(loc, IdMethods.valueOfNullOk());
                        return Conversion.YES;
                    default:
                        return Conversion.NO;
                }
            case DOUBLE:
                switch (newType.getBasicType()) {
                    case DECIMAL:
                        emitter.emit(loc, DecimalMethods.valueOfNullOkDouble());
                        return Conversion.YES;
                    case LONG:
                        // Trace for Double 2.7: DUP gives two references, and IFNULL pops one
                        // without jumping. Unbox yields the primitive 2.7, D2L truncates toward
                        // zero to 2, and box makes a Long. For a null Double the jump leaves the
                        // other null copy on the stack as the result.
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        emitter.emit(loc, Opcodes.D2L);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                    case INTEGER:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        // A library call does the narrowing here, in place of the unbox, opcode
                        // and box steps used for Long.
                        emitter.emit(loc, DoubleMethods.intValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                }
                break;
            case DECIMAL:
                switch (newType.getBasicType()) {
                    case DOUBLE:
                        // All three Decimal targets use the same guard: the null copy survives to
                        // the label, and otherwise the Decimal method replaces the value.
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DecimalMethods.doubleValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case LONG:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DecimalMethods.longValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case INTEGER:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, DecimalMethods.intValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                }
                break;
            case INTEGER:
                switch (newType.getBasicType()) {
                    case LONG:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        // I2L widens without loss, so Integer 7 becomes Long 7. The guard and
                        // boxing match the Double to Long path.
                        emitter.emit(loc, Opcodes.I2L);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                    case DECIMAL:
                        emitter.emit(loc, DecimalMethods.valueOfNullOk());
                        return Conversion.YES;
                    case DOUBLE:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        // I2D is exact for every int value, because a double holds 53 bits of
                        // precision.
                        emitter.emit(loc, Opcodes.I2D);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                }
                break;
            case LONG:
                switch (newType.getBasicType()) {
                    case DECIMAL:
                        emitter.emit(loc, DecimalMethods.valueOfLong());
                        return Conversion.YES;
                    case INTEGER:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.emit(loc, LongMethods.intValue());
                        emitter.emit(branch);
                        return Conversion.YES;
                    case DOUBLE:
                        emitter.emit(loc, Opcodes.DUP);
                        emitter.emitJump(loc, Opcodes.IFNULL, branch);
                        emitter.unbox(oldType);
                        // L2D can round large values; for example, 2^53 + 1 becomes 2^53 as a
                        // double.
                        emitter.emit(loc, Opcodes.L2D);
                        emitter.box(newType);
                        emitter.emit(branch);
                        return Conversion.YES;
                }
                break;
            case DATE:
                switch (newType.getBasicType()) {
                    case DATE_TIME:
                        // Date to Datetime is a single factory call with no null guard.
                        emitter.emit(loc, DateTimeMethods.newInstance());
                        return Conversion.YES;
                }
                break;
        }

        // Every unhandled pair ends here, leaving the caller to emit a checked cast.
        return Conversion.CAST;
    }

    /**
     * True when the old type is a collection with String elements and the new one has Id elements,
     * and either both are lists or the new one is a set. So a String list or set can become an Id
     * set, but a String set cannot become an Id list.
     */
    private static boolean isCollectionStringToId(TypeInfo oldType, TypeInfo newType) {
        return (   (CollectionTypeInfoUtil.isList(oldType) && CollectionTypeInfoUtil.isList(newType))
                || CollectionTypeInfoUtil.isSet(newType))
                && CollectionTypeInfoUtil.isCollection(oldType)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(oldType), TypeInfos.STRING)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(newType), TypeInfos.ID);
    }

    /**
     * Only the map value types are tested: String in the old map and Id in the new one.
     */
    private static boolean isMapStringToId(TypeInfo oldType, TypeInfo newType) {
        return oldType.getBasicType() == BasicType.MAP
                && newType.getBasicType() == BasicType.MAP
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(oldType), TypeInfos.STRING)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(newType), TypeInfos.ID);
    }

    /**
     * Each constant carries two flags: whether conversion code was emitted and whether the caller
     * should still emit a CHECKCAST. NO sets neither flag, CAST sets only the cast, YES only the
     * conversion, and YES_CAST both.
     */
    public enum Conversion {
        YES(true, false),
        NO(false, false),
        CAST(false, true),
        YES_CAST(true, true);

        private final boolean emittedConversion;
        private final boolean emitCheckCast;

        Conversion(boolean emittedConversion, boolean emitCheckCast) {
            this.emittedConversion = emittedConversion;
            this.emitCheckCast = emitCheckCast;
        }

        public boolean isEmittedConversion() {
            return emittedConversion;
        }

        public boolean emitCheckCast() {
            return emitCheckCast;
        }
    }
}
