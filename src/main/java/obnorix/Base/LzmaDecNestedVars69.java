/*
 * Keeps fourteen int fields, each with an outer-prefixed twin, plus one unpaired TElLzmaDec array;
 * the ints start at zero and the array at null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaDecNestedVars69 extends Copyable {

	public int outerBit;
	public int outerBound;
	public int outerBuf;
	public int outerCode;
	public int outerDistance;
	public int outerDistance2;
	public int outerMask;
	public int outerMatchByte;
	public int outerOffs;
	public int outerProb;
	public int outerProbLit;
	public int outerRange;
	public int outerSymbol;
	public int outerTtt;
	public int bit;
	public int bound;
	public int buf;
	public int code;
	public int distance;
	public int distance2;
	public int mask;
	public int matchByte;
	public int offs;
	/**
	 * This is the only array here, and construction allocates none, so it must be assigned before
	 * any element is read.
	 */
	public TElLzmaDec[] p;
	public int prob;
	public int probLit;
	public int range;
	public int symbol;
	public int ttt;

	public LzmaDecNestedVars69() { }
}
