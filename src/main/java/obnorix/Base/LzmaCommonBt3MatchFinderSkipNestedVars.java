/*
 * Each of the six fields cur, curMatch, h2, hv, lenLimit and p has an outer-prefixed twin of the
 * same type; the ints start at zero and the finder references at null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt3MatchFinderSkipNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerH2;
	public int outerHv;
	public int outerLenLimit;
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	public int h2;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonBt3MatchFinderSkipNestedVars() { }
}
