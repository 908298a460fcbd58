/*
 * Carries the arguments of one Box item lookup: item id, entity tag, field list, and flags for
 * folder and trashed items. Destroy passes each of the three string fields to
 * SBUtils.releaseString before the base Destroy runs.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxAcquireParams extends TSBBaseObject {
    protected String FID;
    protected String FETag;
    protected String FFields;
    protected boolean FFolder;
    protected boolean FTrashed;

    public TElBoxAcquireParams(String id, String eTag, String fields, boolean folder, boolean trashed) {
        this.FID = id;
        this.FETag = eTag;
        this.FFields = fields;
        this.FFolder = folder;
        this.FTrashed = trashed;
    }

    public TElBoxAcquireParams() {
    }

    @Override
    public void Destroy() {
        // Each string goes through a one-element array so releaseString can replace it;
        // initStrings fills the slot before the field is placed in it, and the field takes back
        // whatever the holder ends with.
        String[] holder = new String[1];
        ArrayHelper.initStrings(holder, 0);
        holder[0] = this.FID;
        SBUtils.releaseString(holder);
        this.FID = holder[0];
        holder = new String[1];
        ArrayHelper.initStrings(holder, 0);
        holder[0] = this.FETag;
        SBUtils.releaseString(holder);
        this.FETag = holder[0];
        holder = new String[1];
        ArrayHelper.initStrings(holder, 0);
        holder[0] = this.FFields;
        SBUtils.releaseString(holder);
        this.FFields = holder[0];
        super.Destroy();
    }

    public String getETag() {
        return this.FETag;
    }

    public String getFields() {
        return this.FFields;
    }

    public boolean getFolder() {
        return this.FFolder;
    }

    public String getID() {
        return this.FID;
    }

    public boolean getTrashed() {
        return this.FTrashed;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
