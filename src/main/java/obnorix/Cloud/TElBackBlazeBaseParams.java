/*
 * Holds the file ID and file name that identify a file in a request; both are set by the
 * constructors and only read afterwards.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

class TElBackBlazeBaseParams extends DestructibleObject {
    public TElBackBlazeBaseParams(String AFileId, String AFileName) {
        super();
        FFileId = AFileId;
        FFileName = AFileName;
    }
    /**
     * With only an ID the name is the empty string; the no-argument constructor leaves both null.
     */
    public TElBackBlazeBaseParams(String AFileId) {
        super();
        FFileId = AFileId;
        FFileName = SBStrUtils.EmptyString;
    }
    public TElBackBlazeBaseParams() {
        super();
    }
    public String getFileId() {
        return FFileId;
    }
    public String getFileName() {
        return FFileName;
    }
    protected String FFileId;
    protected String FFileName;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
