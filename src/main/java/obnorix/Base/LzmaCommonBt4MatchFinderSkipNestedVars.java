/*
 * Declares seven fields, cur, curMatch, h2, h3, hv, lenLimit and p, each mirrored by an
 * outer-prefixed field of the same type; the ints begin at zero and both TElMatchFinder references
 * at null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt4MatchFinderSkipNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerH2;
	public int outerH3;
	public int outerHv;
	public int outerLenLimit;
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	public int h2;
	public int h3;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonBt4MatchFinderSkipNestedVars() { }
}
