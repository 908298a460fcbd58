/*
 * Covers cur, curMatch, d2, h2, h3, hv, lenLimit and maxLen as int pairs with outer-prefixed
 * twins, plus a pair of TElMatchFinder references; all start at zero or null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt4MatchFinderGetMatchesNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerD2;
	public int outerH2;
	public int outerH3;
	public int outerHv;
	public int outerLenLimit;
	public int outerMaxLen;
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	public int d2;
	/**
	 * Unlike every other field here, this one has no outer counterpart, and it stays null until
	 * assigned.
	 */
	public int[] distances;
	public int h2;
	public int h3;
	public int hv;
	public int lenLimit;
	public int maxLen;
	public TElMatchFinder p;

	public LzmaCommonBt4MatchFinderGetMatchesNestedVars() { }
}
