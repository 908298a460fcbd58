/*
 * Holds one server session's state as public fields: its ID, master key, version, start time, two
 * flags and a SessionInfo object. cleanup passes both byte arrays to SBUtils.releaseArray and
 * stores back whatever reference each holder has afterward, then drops the SessionInfo link.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TSBSessionContext extends DestructibleObject {
	public byte[] SessionID;
	public byte[] MasterKey;
	public int Version;
	public int StartTime;
	public boolean FreeOnRelease;
	public DestructibleObject SessionInfo;
	public boolean AuthDone;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// each array goes through a one-element holder so releaseArray can replace it
	public final void cleanup() {
		{byte[][] wrapSessionID = new byte[1][]; ArrayHelper.initElement(wrapSessionID, 0); wrapSessionID[0] = this.SessionID; SBUtils.releaseArray(wrapSessionID); this.SessionID = wrapSessionID[0]; }
		{byte[][] wrapMasterKey = new byte[1][]; ArrayHelper.initElement(wrapMasterKey, 0); wrapMasterKey[0] = this.MasterKey; SBUtils.releaseArray(wrapMasterKey); this.MasterKey = wrapMasterKey[0]; }
		// Only this field is cleared; nothing is called on the SessionInfo object itself.
		this.SessionInfo = null;
	}

}
