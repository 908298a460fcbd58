/*
 * Pairs every outer-prefixed field with an unprefixed twin of the same type, covering cur,
 * curMatch, d2, h2, hv, lenLimit, maxLen and the TElMatchFinder.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt3MatchFinderGetMatchesNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerD2;
	public int outerH2;
	public int outerHv;
	public int outerLenLimit;
	public int outerMaxLen;
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	public int d2;
	/**
	 * This is the only field without an outer twin; it starts null, so an array must be assigned
	 * before indexing.
	 */
	public int[] distances;
	public int h2;
	public int hv;
	public int lenLimit;
	public int maxLen;
	public TElMatchFinder p;

	public LzmaCommonBt3MatchFinderGetMatchesNestedVars() { }
}
