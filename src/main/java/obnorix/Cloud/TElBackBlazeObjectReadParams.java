/*
 * Carries the arguments and results of one file read. A file is addressed either by bucket name
 * and file name with the file id left empty, or by file id alone with both names left empty. Both
 * constructors start FObjContentType and FNewFileId empty, and the setters fill them later.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

class TElBackBlazeObjectReadParams extends DestructibleObject {
    protected String FFileId;
    protected String FBucketName;
    protected String FFileName;
    protected String FContentDisposition;
    protected String FObjContentType;
    protected String FNewFileId;

    public TElBackBlazeObjectReadParams(String bucketName, String fileName, String contentDisposition) {
        // The file id stays empty in the name-based form.
        this.FFileId = SBStrUtils.EmptyString;
        this.FBucketName = bucketName;
        this.FFileName = fileName;
        this.FContentDisposition = contentDisposition;
        this.FObjContentType = SBStrUtils.EmptyString;
        this.FNewFileId = SBStrUtils.EmptyString;
    }

    public TElBackBlazeObjectReadParams(String fileId, String contentDisposition) {
        this.FFileId = fileId;
        // Both names stay empty in the id-based form.
        this.FBucketName = SBStrUtils.EmptyString;
        this.FFileName = SBStrUtils.EmptyString;
        this.FContentDisposition = contentDisposition;
        this.FObjContentType = SBStrUtils.EmptyString;
        this.FNewFileId = SBStrUtils.EmptyString;
    }

    /**
     * Leaves every field null.
     */
    public TElBackBlazeObjectReadParams() {
    }

    public String getBucketName() {
        return this.FBucketName;
    }

    public String getContentDisposition() {
        return this.FContentDisposition;
    }

    public String getFileId() {
        return this.FFileId;
    }

    public String getFileName() {
        return this.FFileName;
    }

    public String getNewFileId() {
        return this.FNewFileId;
    }

    public String getObjContentType() {
        return this.FObjContentType;
    }

    public void setNewFileId(String fileId) {
        this.FNewFileId = fileId;
    }

    public void setObjContentType(String contentType) {
        this.FObjContentType = contentType;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
