/*
 * Holds a TElJWKey owner reference in a public field that starts as null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoLoadFromJSONNestedVars extends Copyable {

	public TElJWKey owner;

	public JWCryptoLoadFromJSONNestedVars() { }
}
