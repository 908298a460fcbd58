/*
 * Exposes a single public TElFixedBaseTable448 owner field; a new instance leaves it null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathRequireTwistedFixedBaseNestedVars extends Copyable {

	public TElFixedBaseTable448 owner;

	public EdMathRequireTwistedFixedBaseNestedVars() { }
}
