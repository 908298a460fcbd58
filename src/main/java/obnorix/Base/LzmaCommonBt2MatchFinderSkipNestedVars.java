/*
 * Holds four int pairs (cur, curMatch, hv and lenLimit beside their outer-prefixed twins) and one
 * TElMatchFinder reference; the ints start at zero and the reference at null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt2MatchFinderSkipNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerHv;
	public int outerLenLimit;
	public int cur;
	public int curMatch;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonBt2MatchFinderSkipNestedVars() { }
}
