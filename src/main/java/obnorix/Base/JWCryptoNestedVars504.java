package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoNestedVars504 extends Copyable {

	/**
	 * Starts null; this class never assigns it itself.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars504() { }
}
