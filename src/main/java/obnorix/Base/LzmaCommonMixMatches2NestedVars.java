/*
 * Pairs bufBase, cur, h2 and a TElMatchFinderMt with outer-prefixed twins; the byte arrays and
 * references start null and the ints at zero.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMixMatches2NestedVars extends Copyable {

	public byte[] outerBufBase;
	public int outerCur;
	public int outerH2;
	public TElMatchFinderMt outerP;
	public byte[] bufBase;
	public int cur;
	public int h2;
	public TElMatchFinderMt p;

	public LzmaCommonMixMatches2NestedVars() { }
}
