/*
 * A public TElJWEncryption owner is the only state in this class, and it begins null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoEncryptDataNestedVars extends Copyable {

	public TElJWEncryption owner;

	public JWCryptoEncryptDataNestedVars() { }
}
