package obnorix.Base;

final class EdMathNestedVars107 extends NestedVarsSupport.Copyable {

	/**
	 * Starts null; a caller must assign an array before its bytes are read.
	 */
	public byte[] s;

	public EdMathNestedVars107() { }
}
