/*
 * Declares five field pairs, each an outer-prefixed field beside a plain one of the same type:
 * cur, curMatch, hv, lenLimit and the TElMatchFinder.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonBt3ZipMatchFinderSkipNestedVars extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerHv;
	public int outerLenLimit;
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonBt3ZipMatchFinderSkipNestedVars() { }
}
