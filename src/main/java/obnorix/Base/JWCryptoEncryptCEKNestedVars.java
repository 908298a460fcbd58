/*
 * Keeps one public TElJWEncryption owner reference; nothing is set on construction.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoEncryptCEKNestedVars extends Copyable {

	public TElJWEncryption owner;

	public JWCryptoEncryptCEKNestedVars() { }
}
