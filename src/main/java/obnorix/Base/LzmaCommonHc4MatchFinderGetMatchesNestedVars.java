/*
 * Every field comes in an outer-prefixed and a plain form of matching type: cur, d2, h2, h3, hv,
 * lenLimit, maxLen and the TElMatchFinder; a new instance holds only zeros and nulls.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonHc4MatchFinderGetMatchesNestedVars extends Copyable {

	public int outerCur;
	public int outerD2;
	public int outerH2;
	public int outerH3;
	public int outerHv;
	public int outerLenLimit;
	public int outerMaxLen;
	public TElMatchFinder outerP;
	public int cur;
	public int d2;
	public int h2;
	public int h3;
	public int hv;
	public int lenLimit;
	public int maxLen;
	public TElMatchFinder p;

	public LzmaCommonHc4MatchFinderGetMatchesNestedVars() { }
}
