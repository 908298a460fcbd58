package obnorix.Base;

final class LzmaCommonNestedVars852 extends NestedVarsSupport.Copyable {

	/**
	 * Holds two TElMatchFinderMt references, both null after construction.
	 */
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonNestedVars852() { }
}
