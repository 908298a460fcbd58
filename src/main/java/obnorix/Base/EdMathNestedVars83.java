package obnorix.Base;

final class EdMathNestedVars83 extends NestedVarsSupport.Copyable {

	/**
	 * owner is null after construction until a caller sets it.
	 */
	public TElFixedBaseTable448 owner;

	public EdMathNestedVars83() { }
}
