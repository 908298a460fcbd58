/*
 * Final, package-private Copyable subclass that declares no fields and no behaviour of its own.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathNestedVars258 extends Copyable {

	public EdMathNestedVars258() { }
}
