/*
 * Single-field holder for a TElJWEncryption owner, which starts out null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoDecryptParsedNestedVars extends Copyable {

	public TElJWEncryption owner;

	public JWCryptoDecryptParsedNestedVars() { }
}
