/*
 * Declares a Copyable subclass whose only state is a public TElLzmaEnc field p.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class LzmaEncFrameD extends Copyable {
	public TElLzmaEnc p;

	public LzmaEncFrameD() {}
}
