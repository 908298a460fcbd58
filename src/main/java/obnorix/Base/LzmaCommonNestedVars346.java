package obnorix.Base;
import app.crypto.support.Copyable;

final class LzmaCommonNestedVars346 extends Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerHv;
	public int outerLenLimit;
	/**
	 * p and outerP are separate references, both null until assigned.
	 */
	public TElMatchFinder outerP;
	public int cur;
	public int curMatch;
	public int hv;
	public int lenLimit;
	public TElMatchFinder p;

	public LzmaCommonNestedVars346() { }
}
