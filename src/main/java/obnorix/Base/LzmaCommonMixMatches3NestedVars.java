/*
 * Pairs bufBase, cur, h2, h3 and the TElMatchFinderMt each with an outer-prefixed twin of the same
 * type; the ints start at zero and the rest at null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonMixMatches3NestedVars extends Copyable {

	public byte[] outerBufBase;
	public int outerCur;
	public int outerH2;
	public int outerH3;
	public TElMatchFinderMt outerP;
	public byte[] bufBase;
	public int cur;
	public int h2;
	public int h3;
	public TElMatchFinderMt p;

	public LzmaCommonMixMatches3NestedVars() { }
}
