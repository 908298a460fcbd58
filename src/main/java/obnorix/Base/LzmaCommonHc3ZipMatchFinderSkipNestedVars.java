/*
 * Holds three int pairs, cur, hv and lenLimit beside their outer twins, plus a single unpaired
 * TElMatchFinder field.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonHc3ZipMatchFinderSkipNestedVars extends Copyable {

	public int outerCur;
	public int outerHv;
	public int outerLenLimit;
	public int cur;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonHc3ZipMatchFinderSkipNestedVars() { }
}
