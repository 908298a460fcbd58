/*
 * Declares a Copyable subclass whose only state is a public TElX509Certificate reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class X509Frame extends Copyable {
	public TElX509Certificate certificate;

	public X509Frame() {}
}
