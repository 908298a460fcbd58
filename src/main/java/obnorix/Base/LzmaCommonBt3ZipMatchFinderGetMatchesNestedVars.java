/*
 * Holds outer-prefixed and plain fields for cur, curMatch, hv, lenLimit and the TElMatchFinder
 * reference, all starting at zero or null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerHv;
	public int outerLenLimit;
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	/**
	 * Has no outer twin and starts null, because no array is allocated here.
	 */
	public int[] distances;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars() { }
}
