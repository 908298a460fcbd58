package obnorix.Base;

/** Operators of the expression evaluator, in the order of SBExprEval's operator tables; opNone is no operator. */
public enum TElExprOperation {
	opEQ, opNEQ, opGTE, opLTE, opGT, opLT, opNOT, opAND, opOR, opNegative, opPlus, opMinus, opMul, opDiv, opMod, opConcat, opNone;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TElExprOperation fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
