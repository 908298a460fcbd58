/*
 * Models one OneDrive drive: its metadata, quota figures and special folders, all filled from JSON
 * that the data storage returns. The storage is given at construction and reached through
 * getStorage, which throws once it is gone, and every storage call here passes the drive's FId.
 * load parses drive JSON, refresh fetches it again and merges it in with update set, and the root
 * and special-folder getters fetch their folders on first use and cache them in fields that
 * Destroy frees. clear resets the metadata but keeps FId and FType, so a later reload is still
 * checked against the same id.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Microsoft OneDrive drive.
 */
public class TElOneDriveDrive extends TSBBaseObject {
    /**
     * Cached special folders, each filled on the first call of its getter, matched by reference in
     * isRetainedlFolder and removeSpecialFolder, and freed in Destroy.
     */
    protected TElOneDriveFolder FAppRoot;

    protected TElOneDriveFolder FCameraRoll;

    protected TElOneDriveFolder FDocuments;

    protected TElOneDriveFolder FMusic;

    protected TElOneDriveFolder FPhotos;

    /**
     * Root folder, filled by getRoot. removeSpecialFolder never resets it, unlike the five special
     * folders above.
     */
    protected TElOneDriveFolder FRoot;

    /**
     * Set only by load, and only when the JSON has a non-empty driveType. The storage constructor
     * does not set it and clear does not reset it, so it stays null until the first load;
     * getSpecialFolder accepts null.
     */
    protected TSBOneDriveDriveType FType;

    /**
     * Not freed here: Destroy only drops the reference, so the storage outlives the drive.
     * getStorage throws while this is null.
     */
    protected TElOneDriveDataStorage FStorage;

    protected String FCreatedBy;

    protected Date FCreated;

    protected String FDescription;

    /**
     * Drive identifier passed to every storage call. clear keeps it, and load rejects JSON whose
     * id differs from it once it is set. Only Destroy releases it.
     */
    protected String FId;

    protected String FLastModifiedBy;

    protected Date FLastModified;

    protected String FName;

    protected String FOwner;

    /**
     * Quota figures from the nested quota object. For example, "used": "1024" leaves FQuotaUsed at
     * 1024; any key that is absent or empty keeps its previous value.
     */
    protected long FQuotaDeleted;

    protected long FQuotaRemaining;

    /**
     * Starts as odqUnknown and changes only when the quota object carries a non-empty state.
     */
    protected TSBOneDriveQuotaState FQuotaState;

    protected long FQuotaTotal;

    protected long FQuotaUsed;

    protected String FWebUrl;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates an instance of TElOneDriveDrive.
     */
    public TElOneDriveDrive() {

    }

    /**
     * Creates an instance of TElOneDriveDrive.
     */
    public TElOneDriveDrive(TElOneDriveDataStorage storage) {

        // Every metadata field starts empty or zero here, the same values clear restores, so a
        // fresh drive and a cleared drive look alike. FType is not set here.
        FStorage = storage;
        this.FCreatedBy = SBStrUtils.EmptyString;
        this.FCreated = SBDateUtils.emptyDateTime();
        this.FDescription = SBStrUtils.EmptyString;
        this.FId = SBStrUtils.EmptyString;
        this.FLastModifiedBy = SBStrUtils.EmptyString;
        this.FLastModified = SBDateUtils.emptyDateTime();
        this.FName = SBStrUtils.EmptyString;
        this.FOwner = SBStrUtils.EmptyString;
        this.FQuotaDeleted = 0;
        this.FQuotaRemaining = 0;
        this.FQuotaState = TSBOneDriveQuotaState.odqUnknown;
        this.FQuotaTotal = 0;
        this.FQuotaUsed = 0;
        this.FWebUrl = SBStrUtils.EmptyString;
    }

    /**
     * Creates an instance of TElOneDriveDrive.
     */
    public static TElOneDriveDrive create(Class clazz, TElOneDriveDataStorage storage) {
        DriveFactory factory = new DriveFactory();
        // The create__fpcvirtualclassmethod__ method taking (Class, storage) is looked up on
        // clazz, and the resulting invoker is deep-copied into the fresh factory, which then runs
        // it with storage.
        new DriveFactory(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElOneDriveDataStorage.class}).fpcDeepCopy(factory);
        return factory.invoke(storage);
    }

    /**
     * Creates an instance of TElOneDriveDrive.
     */
    public static TElOneDriveDrive create__fpcvirtualclassmethod__(Class Self, TElOneDriveDataStorage storage) {
        // Builds a plain TElOneDriveDrive, whatever class Self names.
        return new TElOneDriveDrive(storage);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // clear releases the metadata strings first. FId is released separately below because
        // clear keeps it.
        this.clear();
        {
            // The helper takes a one-element array so it can replace the reference it gets, and
            // whatever it leaves in the slot is written back to the field.
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FId;
            SBUtils.releaseString(s);
            this.FId = s[0];
        }
        {
            // Each cached folder is freed through the same one-element-array pattern, and the
            // field takes back what freeAndNil leaves in the slot.
            Object[] folder = {this.FAppRoot};
            SBUtils.freeAndNil(folder);
            this.FAppRoot = (TElOneDriveFolder) folder[0];
        }
        {
            Object[] folder = {this.FCameraRoll};
            SBUtils.freeAndNil(folder);
            this.FCameraRoll = (TElOneDriveFolder) folder[0];
        }
        {
            Object[] folder = {this.FDocuments};
            SBUtils.freeAndNil(folder);
            this.FDocuments = (TElOneDriveFolder) folder[0];
        }
        {
            Object[] folder = {this.FMusic};
            SBUtils.freeAndNil(folder);
            this.FMusic = (TElOneDriveFolder) folder[0];
        }
        {
            Object[] folder = {this.FPhotos};
            SBUtils.freeAndNil(folder);
            this.FPhotos = (TElOneDriveFolder) folder[0];
        }
        {
            Object[] folder = {this.FRoot};
            SBUtils.freeAndNil(folder);
            this.FRoot = (TElOneDriveFolder) folder[0];
        }
        // The storage is dropped but not freed, so any later storage call from this drive makes
        // getStorage throw.
        this.FStorage = null;
        super.Destroy();
    }

    /**
     * Gets the item with the specified path.
     *
     * @param path The path to the item to get.
     * @return Normally, a new object is returned that represents the acquired data storage object.
     */
    public final TElOneDriveDataStorageObject acquireObject(String path) {
        // The path is looked up within this drive, because the drive's FId is passed along with
        // it.
        return this.getStorage().acquireObject(this.FId, path);
    }

    /**
     * Clears the object fields.
     */
    public final void clear() {
        {
            // The one-element array lets releaseString replace the reference; the result is copied
            // back into the field, as it is for each string below.
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FCreatedBy;
            SBUtils.releaseString(s);
            this.FCreatedBy = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FDescription;
            SBUtils.releaseString(s);
            this.FDescription = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FLastModifiedBy;
            SBUtils.releaseString(s);
            this.FLastModifiedBy = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FName;
            SBUtils.releaseString(s);
            this.FName = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FOwner;
            SBUtils.releaseString(s);
            this.FOwner = s[0];
        }
        {
            String[] s = new String[1];
            ArrayHelper.initElement(s, 0);
            s[0] = this.FWebUrl;
            SBUtils.releaseString(s);
            this.FWebUrl = s[0];
        }
        // FId and FType are not touched, so load with update false still checks the incoming id
        // against the existing one.
        this.FCreated = SBDateUtils.emptyDateTime();
        this.FLastModified = SBDateUtils.emptyDateTime();
        this.FQuotaDeleted = 0;
        this.FQuotaRemaining = 0;
        this.FQuotaState = TSBOneDriveQuotaState.odqUnknown;
        this.FQuotaTotal = 0;
        this.FQuotaUsed = 0;
    }

    /**
     * The drive special folder: approot.
     *
     * @return The object.
     */
    public final TElOneDriveFolder getAppRoot() {
        // Fetched only while the cache is null. If getSpecialFolder returns null, the cache stays
        // null and the next call tries again.
        if (this.FAppRoot == null) {
            this.FAppRoot = this.getSpecialFolder("approot");
        }
        return this.FAppRoot;
    }

    /**
     * The drive special folder: cameraroll.
     *
     * @return The object.
     */
    public final TElOneDriveFolder getCameraRoll() {
        if (this.FCameraRoll == null) {
            this.FCameraRoll = this.getSpecialFolder("cameraroll");
        }
        return this.FCameraRoll;
    }

    /**
     * Date and time of the drive creation.
     *
     * @return The property value.
     */
    public Date getCreated() {
        return this.FCreated;
    }

    /**
     * Drive created by.
     *
     * @return The property value.
     */
    public String getCreatedBy() {
        return this.FCreatedBy;
    }

    /**
     * The description of the drive.
     *
     * @return The property value.
     */
    public String getDescription() {
        return this.FDescription;
    }

    /**
     * The drive special folder: documents.
     *
     * @return The object.
     */
    public final TElOneDriveFolder getDocuments() {
        if (this.FDocuments == null) {
            this.FDocuments = this.getSpecialFolder("documents");
        }
        return this.FDocuments;
    }

    /**
     * Returns the drive type.
     *
     * @return The property value.
     */
    public TSBOneDriveDriveType getDriveType() {
        TSBOneDriveDriveType odtUnknown = TSBOneDriveDriveType.odtUnknown;
        return this.FType;
    }

    /**
     * Returns the drive ID.
     *
     * @return The property value.
     */
    public String getID() {
        return this.FId;
    }

    /**
     * Returns the time of the drive last modification.
     *
     * @return The property value.
     */
    public Date getLastModified() {
        return this.FLastModified;
    }

    /**
     * Drive last modified by.
     *
     * @return The property value.
     */
    public String getLastModifiedBy() {
        return this.FLastModifiedBy;
    }

    /**
     * The drive special folder: music.
     *
     * @return The object.
     */
    public final TElOneDriveFolder getMusic() {
        if (this.FMusic == null) {
            this.FMusic = this.getSpecialFolder("music");
        }
        return this.FMusic;
    }

    /**
     * The drive name.
     *
     * @return The property value.
     */
    public String getName() {
        return this.FName;
    }

    /**
     * The drive owner.
     *
     * @return The property value.
     */
    public String getOwner() {
        return this.FOwner;
    }

    /**
     * The drive special folder: photos.
     *
     * @return The object.
     */
    public final TElOneDriveFolder getPhotos() {
        if (this.FPhotos == null) {
            this.FPhotos = this.getSpecialFolder("photos");
        }
        return this.FPhotos;
    }

    /**
     * Returns the deleted quota value.
     *
     * @return The property value.
     */
    public long getQuotaDeleted() {
        return this.FQuotaDeleted;
    }

    /**
     * Returns the remaining quota value.
     *
     * @return The property value.
     */
    public long getQuotaRemaining() {
        return this.FQuotaRemaining;
    }

    /**
     * Returns the quota state.
     *
     * @return The property value.
     */
    public TSBOneDriveQuotaState getQuotaState() {
        TSBOneDriveQuotaState odqUnknown = TSBOneDriveQuotaState.odqUnknown;
        return this.FQuotaState;
    }

    /**
     * Returns the total quota value.
     *
     * @return The property value.
     */
    public long getQuotaTotal() {
        return this.FQuotaTotal;
    }

    /**
     * Returns the used quota value.
     *
     * @return The property value.
     */
    public long getQuotaUsed() {
        return this.FQuotaUsed;
    }

    /**
     * The drive special folder: root.
     *
     * @return The object.
     * @see obnorix.Cloud.TElOneDriveDrive.refresh()
     */
    public final TElOneDriveFolder getRoot() {
        if (this.FRoot == null) {
            // The root JSON is fetched before the folder exists, so a failed fetch leaves FRoot
            // null.
            TElJsonObject data = this.getStorage().driveGetRoot(this.FId);
            try {
                this.FRoot = new TElOneDriveFolder(FStorage, FId);
                try {
                    // update is false, so the new folder is cleared before it takes the JSON
                    // values.
                    this.FRoot.load(data, false);
                } catch (Throwable e) {
                    // If load fails, the half-built folder is freed and FRoot is reset before
                    // rethrowing, so the next call fetches the root again.
                    Object[] root = {this.FRoot};
                    SBUtils.freeAndNil(root);
                    this.FRoot = (TElOneDriveFolder) root[0];
                    throw e;
                }
            } finally {
                // The JSON is freed whether or not loading succeeded, because the folder does not
                // need it after load.
                Object[] json = {data};
                SBUtils.freeAndNil(json);
            }
        }
        return this.FRoot;
    }

    /**
     * Gets the drive special folder.
     *
     * @param name The folder name.
     * @return Normally, a new object is returned that represents the acquired special folder.
     */
    public final TElOneDriveFolder getSpecialFolder(String name) {
        TElJsonObject data = null;
        TElOneDriveFolder result = null;
        // A special folder is fetched only when FType is null or its ordinal is not 3; otherwise
        // the result stays null and nothing is fetched. Each call that fetches builds a new
        // folder, and the getters do the caching.
        if ((this.FType == null) || (this.FType.fpcOrdinal() != 3)) {
            data = this.getStorage().driveGetSpecial(this.FId, name);
            try {
                result = new TElOneDriveFolder(FStorage, FId);
                try {
                    result.load(data, false);
                } catch (Throwable e) {
                    // The folder is freed before rethrowing, so no half-loaded folder reaches the
                    // caller.
                    Object[] folder = {result};
                    SBUtils.freeAndNil(folder);
                    throw e;
                }
            } finally {
                Object[] json = {data};
                SBUtils.freeAndNil(json);
            }
        }
        return result;
    }

    /**
     * Returns the OneDrive cloud data storage instance the drive is allocated in; raises an exception if the data storage is not available.
     *
     * @return The property value.
     */
    public final TElOneDriveDataStorage getStorage() {
        if (this.FStorage == null) {
            // Error code 129043 is raised both before any storage is set and after Destroy.
            throw new EElOneDriveDataStorageError(129043, "OneDrive data storage not found");
        }
        return this.FStorage;
    }

    /**
     * The browser URL for the drive.
     *
     * @return The property value.
     */
    public String getWebURL() {
        return this.FWebUrl;
    }

    /**
     * Checks whether the specified folder is one of the drive retained folders (such as root or document folders).
     *
     * @param folder The folder to check.
     * @return true if the folder is retained; otherwise, false.
     */
    public final boolean isRetainedlFolder(TElOneDriveFolder folder) {
        // null is never retained. Otherwise the folder must be the same object as one of the six
        // cached fields; an equal folder loaded separately does not count.
        boolean result = (folder != null);
        if (result) {
            result = ((((((folder == this.FRoot) || (folder == this.FAppRoot)) || (folder == this.FCameraRoll)) || (folder == this.FDocuments)) || (folder == this.FMusic)) || (folder == this.FPhotos));
        }
        return result;
    }

    /**
     * Loads the object data from the JSON object.
     *
     * @param data   The data storage object metadata.
     * @param update Whether to keep the current values instead of clearing them first.
     */
    public final void load(TElJsonObject data, boolean update) {
        TElDumper dumper = SBDumper.Dumper;
        // Debug output is written only when a global dumper exists and its level ordinal is
        // non-zero: one line with the full JSON text and one with the update flag.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] dataText = new String[1];
            ArrayHelper.initElement(dataText, 0);
            dataText[0] = "";
            ArrayHelper.concat("Data: ", data.getText(), dataText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDrive", "Load", dataText[0]);
            String[] updateText = new String[1];
            ArrayHelper.initElement(updateText, 0);
            updateText[0] = "";
            ArrayHelper.concat("Update: ", SBUtils.sbBoolToStr(update), updateText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDrive", "Load", updateText[0]);
        }
        String context = data.getStringValue("@odata.context", SBStrUtils.EmptyString);
        // An empty or absent context is accepted. A non-empty one must match the drive-entity
        // context, or error 129069 reports both strings.
        if ((!(SBStrUtils.stringIsEmpty(context))) && (!(SBStrUtils.stringEquals(context, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity", true)))) {
            throw new EElOneDriveDataStorageError(129069, "Invalid context specified for the object: %s (expected: %s)", context, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity");
        }
        // With update false the fields are reset first, so keys missing from the JSON end up
        // empty. With update true, missing keys keep their current values.
        if (!(update)) {
            this.clear();
        }
        // Once an id is known, a JSON object for another drive is rejected with 129078 instead of
        // overwriting this drive's state.
        if (!(SBStrUtils.stringIsEmpty(this.FId))) {
            if (!(SBStrUtils.stringEquals(data.getStringValue("id", SBStrUtils.EmptyString), this.FId))) {
                throw new EElOneDriveDataStorageError(129078, "Invalid object identifier");
            }
        } else {
            // The id is taken from the JSON only while FId is still empty.
            this.FId = data.getStringValue("id");
        }
        // Each lookup uses the current value as its default, so an absent key keeps what is
        // already there.
        this.FDescription = data.getStringValue("description", this.FDescription);
        this.FName = data.getStringValue("name", this.FName);
        // The web URL is stored URL-decoded, not in the form the JSON carries.
        this.FWebUrl = SBEncoding.urlDecode(data.getStringValue("webUrl", this.FWebUrl), false);
        String sValue = data.getStringValue("driveType", SBStrUtils.EmptyString);
        if (!(SBStrUtils.stringIsEmpty(sValue))) {
            TSBOneDriveDriveType driveType = TSBOneDriveDriveType.odtUnknown;
            // The parser writes into a one-element holder that starts at odtUnknown, and whatever
            // it leaves there is stored in FType.
            TSBOneDriveDriveType[] driveTypes = new TSBOneDriveDriveType[1];
            ArrayHelper.setElement(driveTypes, 0, driveType);
            SBOneDriveDataStorage.tryStrToDriveType(sValue, driveTypes);
            driveType = driveTypes[0];
            this.FType = driveType;
        }
        // Quota fields change only when a quota object exists; otherwise all five keep their
        // current or cleared values.
        TElJsonObject data1 = data.getObjectIfExists("quota");
        if (data1 != null) {
            sValue = data1.getStringValue("state", SBStrUtils.EmptyString);
            if (!(SBStrUtils.stringIsEmpty(sValue))) {
                TSBOneDriveQuotaState quotaState = TSBOneDriveQuotaState.odqUnknown;
                TSBOneDriveQuotaState[] quotaStates = new TSBOneDriveQuotaState[1];
                ArrayHelper.setElement(quotaStates, 0, quotaState);
                SBOneDriveDataStorage.tryStrToQuotaState(sValue, quotaStates);
                quotaState = quotaStates[0];
                this.FQuotaState = quotaState;
            }
            String sValue1 = data1.getStringValue("deleted", SBStrUtils.EmptyString);
            if (!(SBStrUtils.stringIsEmpty(sValue1))) {
                // The holder starts at zero, and the value left there is stored whatever
                // tryStrToInt64 returns.
                long[] values = new long[1];
                SBStrUtils.tryStrToInt64(sValue1, values);
                this.FQuotaDeleted = values[0];
            }
            sValue1 = data1.getStringValue("remaining", SBStrUtils.EmptyString);
            if (!(SBStrUtils.stringIsEmpty(sValue1))) {
                long[] values = new long[1];
                SBStrUtils.tryStrToInt64(sValue1, values);
                this.FQuotaRemaining = values[0];
            }
            sValue1 = data1.getStringValue("total", SBStrUtils.EmptyString);
            if (!(SBStrUtils.stringIsEmpty(sValue1))) {
                long[] values = new long[1];
                SBStrUtils.tryStrToInt64(sValue1, values);
                this.FQuotaTotal = values[0];
            }
            sValue1 = data1.getStringValue("used", SBStrUtils.EmptyString);
            if (!(SBStrUtils.stringIsEmpty(sValue1))) {
                long[] values = new long[1];
                SBStrUtils.tryStrToInt64(sValue1, values);
                this.FQuotaUsed = values[0];
            }
        }

        // Dates are parsed with the storage's OneDrive date parser, and only from non-empty
        // strings.
        sValue = data.getStringValue("createdDateTime", SBStrUtils.EmptyString);
        if (!(SBStrUtils.stringIsEmpty(sValue))) {
            Date[] dates = new Date[1];
            SBOneDriveDataStorage.tryOneDriveStrToDateTime(sValue, dates);
            this.FCreated = dates[0];
        }
        sValue = data.getStringValue("lastModifiedDateTime", SBStrUtils.EmptyString);
        if (!(SBStrUtils.stringIsEmpty(sValue))) {
            Date[] dates = new Date[1];
            SBOneDriveDataStorage.tryOneDriveStrToDateTime(sValue, dates);
            this.FLastModified = dates[0];
        }

        // The name lives at createdBy.user.displayName. If any level is missing, the current value
        // stays.
        data1 = data.getObjectIfExists("createdBy");
        if (data1 != null) {
            data1 = data1.getObjectIfExists("user");
            if (data1 != null) {
                this.FCreatedBy = data1.getStringValue("displayName", this.FCreatedBy);
            }
        }
        data1 = data.getObjectIfExists("lastModifiedBy");
        if (data1 != null) {
            data1 = data1.getObjectIfExists("user");
            if (data1 != null) {
                this.FLastModifiedBy = data1.getStringValue("displayName", this.FLastModifiedBy);
            }
        }
        data1 = data.getObjectIfExists("owner");
        if (data1 != null) {
            data1 = data1.getObjectIfExists("user");
            if (data1 != null) {
                this.FOwner = data1.getStringValue("displayName", this.FOwner);
            }
        }
    }

    /**
     * Refresh the drive from the OneDrive cloud data storage.
     *
     * @see obnorix.Cloud.TElOneDriveDrive.getRoot()
     * @see obnorix.Cloud.TElOneDriveDrive.getDriveType()
     * @see obnorix.Cloud.TElOneDriveDrive.getName()
     * @see obnorix.Cloud.TElOneDriveDrive.getQuotaDeleted()
     * @see obnorix.Cloud.TElOneDriveDrive.getQuotaRemaining()
     * @see obnorix.Cloud.TElOneDriveDrive.getQuotaState()
     * @see obnorix.Cloud.TElOneDriveDrive.getQuotaTotal()
     * @see obnorix.Cloud.TElOneDriveDrive.getQuotaUsed()
     */
    public final void refresh() {
        // The fresh JSON is loaded with update true, so fields it lacks keep their values. Cached
        // folders are not fetched again.
        TElJsonObject data = this.getStorage().driveGet(this.FId);
        try {
            this.load(data, true);
        } finally {
            // The JSON is freed even when load throws.
            Object[] json = {data};
            SBUtils.freeAndNil(json);
        }
    }

    /**
     * Removes the special folder reference from the drive.
     *
     * @param folder The folder to remove.
     */
    public final void removeSpecialFolder(TElOneDriveFolder folder) {
        // Every matching field is reset, so a folder cached under two names is dropped from both.
        // The folder itself is not freed, and FRoot is not compared.
        if (folder != null) {
            if (this.FAppRoot == folder) {
                this.FAppRoot = null;
            }
            if (this.FCameraRoll == folder) {
                this.FCameraRoll = null;
            }
            if (this.FDocuments == folder) {
                this.FDocuments = null;
            }
            if (this.FMusic == folder) {
                this.FMusic = null;
            }
            if (this.FPhotos == folder) {
                this.FPhotos = null;
            }
        }
    }

    /**
     * Typed wrapper around the generic invoker, so that create gets a TElOneDriveDrive back.
     */
    public static final class DriveFactory extends VirtualClassMethodInvoker {
        public DriveFactory(MethodRecord record) {
            super(record);
        }

        public DriveFactory(Object _neededVar, String methodName, Class[] argumentTypes) {
            super(_neededVar, methodName, argumentTypes);
        }

        public DriveFactory() {
        }

        public final TElOneDriveDrive invoke(TElOneDriveDataStorage storage) {
            // The storage is packed into the argument array and the generic result is cast to the
            // drive type.
            return (TElOneDriveDrive) this.invokeObjectFunc(new Object[]{storage});
        }
    }
}
