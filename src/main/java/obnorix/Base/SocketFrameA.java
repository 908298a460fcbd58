/*
 * Declares a Copyable subclass whose only state is a public TElSocket reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class SocketFrameA extends Copyable {
	public TElSocket socket;

	public SocketFrameA() {}
}
