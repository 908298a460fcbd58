package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Declares no fields; the public no-arg constructor does nothing.
 */
final class JWCryptoNestedVars248 extends Copyable {

	public JWCryptoNestedVars248() { }
}
