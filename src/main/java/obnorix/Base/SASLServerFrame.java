/*
 * Declares a Copyable subclass that only holds a public ServerSupported string array.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class SASLServerFrame extends Copyable {
	public String[] ServerSupported;

	public SASLServerFrame() {}
}
