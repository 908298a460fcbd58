/*
 * Holds one server session's ID, master key, info object, start time, version and two flags;
 * cleanup releases the two arrays and drops the info reference.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;

public class TSBSessionContext extends EventSender {
    public boolean AuthDone;
    public boolean FreeOnRelease;
    public byte[] MasterKey;
    public byte[] SessionID;
    public EventSender SessionInfo;
    public int StartTime;
    public int Version;

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Each array passes through a one-element array, so the field is written back with whatever
     * releaseArray leaves in the slot.
     */
    public final void cleanup() {
        byte[][] b1 = new byte[1][];
        ArrayHelper.clear(b1, 0);
        b1[0] = SessionID;
        SBUtils.releaseArray(b1);
        SessionID = b1[0];

        byte[][] b2 = new byte[1][];
        ArrayHelper.clear(b2, 0);
        b2[0] = MasterKey;
        SBUtils.releaseArray(b2);
        MasterKey = b2[0];

        SessionInfo = null;
    }
}
