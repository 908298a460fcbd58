package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathNestedVars83 extends Copyable {

	/**
	 * owner is null after construction until a caller sets it.
	 */
	public TElFixedBaseTable448 owner;

	public EdMathNestedVars83() { }
}
