/*
 * Declares nothing beyond an empty constructor, so instances carry no state of their own.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathNestedVars99 extends Copyable {

	public EdMathNestedVars99() { }
}
