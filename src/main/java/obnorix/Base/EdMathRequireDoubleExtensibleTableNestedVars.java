/*
 * Wraps one TElFixedBaseTable448 reference in a public owner field that starts as null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathRequireDoubleExtensibleTableNestedVars extends Copyable {

	public TElFixedBaseTable448 owner;

	public EdMathRequireDoubleExtensibleTableNestedVars() { }
}
