/*
 * Declares a Copyable subclass whose only state is a public TElCustomTSPClient reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class TSPClientFrame extends Copyable {
	public TElCustomTSPClient client;

	public TSPClientFrame() {}
}
