/*
 * Holds int, byte-array, TElLzmaDec-array and ELzmaDummy fields, most paired with an
 * outer-prefixed twin; buf, bufPos and the TElLzmaDec array have none.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaDecNestedVars159 extends Copyable {

	public int outerBit;
	public int outerBound;
	public int outerBufLimit;
	public int outerCode;
	public int outerOffs;
	public int outerRange;
	public int outerTtt;
	public int bit;
	public int bound;
	public byte[] buf;
	public int bufLimit;
	public int bufPos;
	public int code;
	public int offs;
	public TElLzmaDec[] p;
	public int range;
	public int ttt;
	/**
	 * This field and outerRes get ELzmaDummy.DUMMY_ERROR from instance initializers, which run
	 * before the empty constructor body, so a new instance never starts with them null.
	 */
	public ELzmaDummy res;
	{ res = ELzmaDummy.DUMMY_ERROR; }
	public ELzmaDummy outerRes;
	{ outerRes = ELzmaDummy.DUMMY_ERROR; }

	public LzmaDecNestedVars159() { }
}
