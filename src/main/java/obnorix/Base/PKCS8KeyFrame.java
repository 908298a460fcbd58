/*
 * Declares a Copyable subclass whose only state is a public TElPKCS8PrivateKey reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class PKCS8KeyFrame extends Copyable {
	public TElPKCS8PrivateKey privateKey;

	public PKCS8KeyFrame() {}
}
