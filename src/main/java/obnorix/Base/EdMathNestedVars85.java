package obnorix.Base;

final class EdMathNestedVars85 extends NestedVarsSupport.Copyable {

	/**
	 * Starts null; a caller must set it before it is dereferenced.
	 */
	public TElFixedBaseTable448 owner;

	public EdMathNestedVars85() { }
}
