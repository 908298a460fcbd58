package obnorix.Base;

final class DumperNestedVars138 extends NestedVarsSupport.Copyable {

	/**
	 * Starts null; nothing in this class ever assigns it.
	 */
	public TElDumper owner;

	public DumperNestedVars138() { }
}
