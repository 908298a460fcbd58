/*
 * Wraps one TElJWEncryption owner reference; the no-argument constructor leaves it null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoDecryptCEKNestedVars extends Copyable {

	public TElJWEncryption owner;

	public JWCryptoDecryptCEKNestedVars() { }
}
