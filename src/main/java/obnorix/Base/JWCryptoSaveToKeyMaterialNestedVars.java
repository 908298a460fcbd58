/*
 * Carries one public TElJWKey owner field, unassigned (null) after the empty constructor runs.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JWCryptoSaveToKeyMaterialNestedVars extends Copyable {

	public TElJWKey owner;

	public JWCryptoSaveToKeyMaterialNestedVars() { }
}
