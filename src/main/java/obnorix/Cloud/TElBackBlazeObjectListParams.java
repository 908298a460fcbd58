/*
 * Carries the arguments of one file-listing request: bucket id, name prefix, delimiter, maximum
 * file count, and an optional start position given by file name and file id. The constructors
 * differ in how much of the start position they take. The six- and five-argument forms set
 * FListAll to false, while the four-argument form leaves both start fields empty and sets FListAll
 * to true.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

class TElBackBlazeObjectListParams extends DestructibleObject {
    protected String FBucketId;
    protected String FPrefix;
    protected String FDelimiter;
    protected int FMaxFileCount;
    protected String FStartFileName;
    protected String FStartFileId;
    protected boolean FListAll;

    public TElBackBlazeObjectListParams(String bucketId, String prefix, String delimiter, int maxFileCount, String startFileName, String startFileId) {
        this.FBucketId = bucketId;
        this.FPrefix = prefix;
        this.FDelimiter = delimiter;
        this.FMaxFileCount = maxFileCount;
        this.FStartFileName = startFileName;
        this.FStartFileId = startFileId;
        this.FListAll = false;
    }

    public TElBackBlazeObjectListParams(String bucketId, String prefix, String delimiter, int maxFileCount, String startFileName) {
        this.FBucketId = bucketId;
        this.FPrefix = prefix;
        this.FDelimiter = delimiter;
        this.FMaxFileCount = maxFileCount;
        this.FStartFileName = startFileName;
        // The start file id is left empty in this form.
        this.FStartFileId = SBStrUtils.EmptyString;
        this.FListAll = false;
    }

    public TElBackBlazeObjectListParams(String bucketId, String prefix, String delimiter, int maxFileCount) {
        this.FBucketId = bucketId;
        this.FPrefix = prefix;
        this.FDelimiter = delimiter;
        this.FMaxFileCount = maxFileCount;
        this.FStartFileId = SBStrUtils.EmptyString;
        // Both start fields get the same empty string.
        this.FStartFileName = this.FStartFileId;
        this.FListAll = true;
    }

    /**
     * Leaves every field at its Java default: null strings, a zero count and false.
     */
    public TElBackBlazeObjectListParams() {
    }

    public String getBucketId() {
        return this.FBucketId;
    }

    public String getDelimiter() {
        return this.FDelimiter;
    }

    public int getMaxFileCount() {
        return this.FMaxFileCount;
    }

    public String getPrefix() {
        return this.FPrefix;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
