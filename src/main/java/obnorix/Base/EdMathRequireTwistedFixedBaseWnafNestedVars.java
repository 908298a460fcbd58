/*
 * Keeps one TElFixedBaseTable448 owner reference, public and unset (null) after construction.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathRequireTwistedFixedBaseWnafNestedVars extends Copyable {

	public TElFixedBaseTable448 owner;

	public EdMathRequireTwistedFixedBaseWnafNestedVars() { }
}
