package obnorix.Base;

final class GOSTCommonNestedVars52 extends NestedVarsSupport.Copyable {

	/**
	 * outerX and X are independent ints, both zero on construction.
	 */
	public int outerX;
	public int X;

	public GOSTCommonNestedVars52() { }
}
