package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoNestedVars258 extends Copyable {

	/**
	 * Null after construction; callers must set it before use.
	 */
	public TElJWKey owner;

	public JWCryptoNestedVars258() { }
}
