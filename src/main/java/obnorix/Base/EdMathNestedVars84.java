package obnorix.Base;

final class EdMathNestedVars84 extends NestedVarsSupport.Copyable {

	/**
	 * Public and unchecked, so any TElFixedBaseTable448 or null may be stored.
	 */
	public TElFixedBaseTable448 owner;

	public EdMathNestedVars84() { }
}
