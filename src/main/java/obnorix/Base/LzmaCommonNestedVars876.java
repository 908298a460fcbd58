package obnorix.Base;

final class LzmaCommonNestedVars876 extends NestedVarsSupport.Copyable {

	/**
	 * Both references start null, and nothing here checks what is stored.
	 */
	public TElMatchFinderMt outerP;
	public TElMatchFinderMt p;

	public LzmaCommonNestedVars876() { }
}
