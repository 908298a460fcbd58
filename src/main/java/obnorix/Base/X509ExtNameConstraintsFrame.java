/*
 * Declares a Copyable subclass whose only state is a public TElNameConstraintsExtension reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class X509ExtNameConstraintsFrame extends Copyable {
	public TElNameConstraintsExtension extension;

	public X509ExtNameConstraintsFrame() {}
}
