package obnorix.Base;

final class GOST341194NestedVars5 extends NestedVarsSupport.Copyable {

	/**
	 * Starts null and is never assigned within this class.
	 */
	public TElGOSTMD owner;

	public GOST341194NestedVars5() { }
}
