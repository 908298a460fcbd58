/*
 * Empty final Copyable subclass with no fields; the constructor body does nothing.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoValidateNestedVars extends Copyable {

	public JWCryptoValidateNestedVars() { }
}
