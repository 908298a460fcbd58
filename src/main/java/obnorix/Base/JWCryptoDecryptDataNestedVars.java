/*
 * Exposes a public TElJWEncryption owner field, null after construction until a caller assigns it.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoDecryptDataNestedVars extends Copyable {

	public TElJWEncryption owner;

	public JWCryptoDecryptDataNestedVars() { }
}
