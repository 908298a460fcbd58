package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoNestedVars512 extends Copyable {

	/**
	 * Null until assigned; reading through it before then throws NullPointerException.
	 */
	public TElJWEncryption owner;

	public JWCryptoNestedVars512() { }
}
