package obnorix.Base;

final class LzmaCommonNestedVars870 extends NestedVarsSupport.Copyable {

	/**
	 * p and outerP are independent fields; setting one leaves the other unchanged.
	 */
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonNestedVars870() { }
}
