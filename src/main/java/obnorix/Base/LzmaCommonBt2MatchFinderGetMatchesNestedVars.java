/*
 * Keeps int fields cur, curMatch, hv and lenLimit, each with an outer-prefixed twin, plus a
 * distances array and a TElMatchFinder reference, both starting null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt2MatchFinderGetMatchesNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerHv;
	public int outerLenLimit;
	public int cur;
	public int curMatch;
	public int[] distances;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonBt2MatchFinderGetMatchesNestedVars() { }
}
