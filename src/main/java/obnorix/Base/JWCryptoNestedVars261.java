package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoNestedVars261 extends Copyable {

	/**
	 * Any TElJWKey or null may be stored, and no checks are made.
	 */
	public TElJWKey owner;

	public JWCryptoNestedVars261() { }
}
