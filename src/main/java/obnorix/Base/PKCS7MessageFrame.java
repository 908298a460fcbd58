/*
 * Declares a Copyable subclass whose only state is a public TElPKCS7Message reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class PKCS7MessageFrame extends Copyable {
	public TElPKCS7Message message;

	public PKCS7MessageFrame() {}
}
