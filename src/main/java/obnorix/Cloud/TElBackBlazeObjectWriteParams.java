/*
 * Carries the arguments of one file upload: target bucket id, object name, content type and
 * disposition, file info, last-modified time, and a flag to skip checksum verification. FNewFileId
 * starts empty and is the only field with a setter, so it is the slot where a resulting id is
 * stored after the upload.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBStrUtils;

class TElBackBlazeObjectWriteParams extends DestructibleObject {
    protected String FBucketId;
    protected String FObjName;
    protected String FContentType;
    protected String FContentDisposition;
    protected obnorix.Cloud.TElBackBlazeInfo FFileInfo;
    protected Date FLastModified;
    protected boolean FNotVerifyCheckSum;
    protected String FNewFileId;

    public TElBackBlazeObjectWriteParams(String bucketId, String objName, String contentType, String contentDisposition, TElBackBlazeInfo fileInfo, Date lastModified, boolean notVerifyCheckSum) {
        this.FBucketId = bucketId;
        this.FObjName = objName;
        this.FContentType = contentType;
        this.FContentDisposition = contentDisposition;
        // Stores the caller's info object by reference without copying it, so later changes the
        // caller makes show through here.
        this.FFileInfo = fileInfo;
        this.FLastModified = lastModified;
        this.FNotVerifyCheckSum = notVerifyCheckSum;
        this.FNewFileId = SBStrUtils.EmptyString;
    }

    /**
     * Leaves the fields at Java defaults: null strings and date, and a false flag.
     */
    public TElBackBlazeObjectWriteParams() {
    }

    public String getBucketId() {
        return this.FBucketId;
    }

    public String getContentDisposition() {
        return this.FContentDisposition;
    }

    public String getContentType() {
        return this.FContentType;
    }

    public TElBackBlazeInfo getFileInfo() {
        return this.FFileInfo;
    }

    public Date getLastModified() {
        return this.FLastModified;
    }

    public String getNewFileId() {
        return this.FNewFileId;
    }

    public boolean getNotVerifyCheckSum() {
        return this.FNotVerifyCheckSum;
    }

    public String getObjName() {
        return this.FObjName;
    }

    public void setNewFileId(String fileId) {
        this.FNewFileId = fileId;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
