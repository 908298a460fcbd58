package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathNestedVars85 extends Copyable {

	/**
	 * Starts null; a caller must set it before it is dereferenced.
	 */
	public TElFixedBaseTable448 owner;

	public EdMathNestedVars85() { }
}
