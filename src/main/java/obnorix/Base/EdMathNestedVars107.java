/*
 * Holds a single byte array field, s, which stays null until assigned; nothing is allocated here.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class EdMathNestedVars107 extends Copyable {

	public byte[] s;

	public EdMathNestedVars107() { }
}
