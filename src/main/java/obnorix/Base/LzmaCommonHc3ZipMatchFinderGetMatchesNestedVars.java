/*
 * Holds cur, hv and lenLimit with outer-prefixed twins, all starting at zero, plus one unpaired
 * TElMatchFinder reference.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars extends Copyable {

	public int outerCur;
	public int outerHv;
	public int outerLenLimit;
	public int cur;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars() { }
}
