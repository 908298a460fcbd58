package obnorix.Base;

final class LzmaCommonNestedVars135 extends NestedVarsSupport.Copyable {

	public int outerCur;
	public int outerCurMatch;
	public int outerHv;
	public int outerLenLimit;
	public int cur;
	public int curMatch;
	public int[] distances;
	public int hv;
	public int lenLimit;
	/**
	 * Unlike the int fields, p and distances have no outer-prefixed pair.
	 */
	public TElMatchFinder p;

	public LzmaCommonNestedVars135() { }
}
