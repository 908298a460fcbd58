/*
 * Pairs outer-prefixed fields with plain ones for cur, h2, h3, hv, lenLimit and the
 * TElMatchFinder; the int fields start at zero and the references at null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonHc4MatchFinderSkipNestedVars extends Copyable {

	public int outerCur;
	public int outerH2;
	public int outerH3;
	public int outerHv;
	public int outerLenLimit;
	public TElMatchFinder outerP;
	public int cur;
	public int h2;
	public int h3;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonHc4MatchFinderSkipNestedVars() { }
}
