package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;

public class TElOneDriveDataStorage extends TElCustomDataStorage {
    protected TElStringList FDrives = new TElStringList();

    /**
     * Lists the contents of Folder into List, or falls back to the inherited list(List) when
     * Folder is null. The only difference from listFolders is the empty filter text passed here.
     */
    public final void listAll(TElOneDriveFolder Folder, TElDataStorageObjectList List) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Folder != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder DriveID: " + Folder.getDriveID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ID: " + Folder.getID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Description: " + Folder.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
        }
        if (Folder != null) {
            // Param exists only for this call and is freed even if dsList throws.
            TElOneDriveListParams Param = new TElOneDriveListParams(Folder.getDriveID(),
                    Folder.getID(), SBStrUtils.EmptyString);
            try {
                dsList(Param, List);
            } finally {
                Object[] os = {Param};
                SBUtils.freeAndNil(os);
                Param = (TElOneDriveListParams) os[0];
            }
        } else {
            list(List);
        }
        // The dumper is read again here, so logging that starts during the listing is still
        // honoured.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && List != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Objects:");
            for (int i = 0, stop = List.getCount() - 1; i <= stop; i++) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Name: " + List.getObject(i).getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
            }
        }
    }

    /**
     * Same as listAll, except that it passes the filter text "folder ne null" instead of an empty
     * string.
     */
    public final void listFolders(TElOneDriveFolder Folder, TElDataStorageObjectList List) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Folder != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder DriveID: " + Folder.getDriveID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ID: " + Folder.getID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Description: " + Folder.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
        }
        if (Folder != null) {
            TElOneDriveListParams Param = new TElOneDriveListParams(Folder.getDriveID(),
                    Folder.getID(), "folder ne null");
            try {
                dsList(Param, List);
            } finally {
                Object[] os = {Param};
                SBUtils.freeAndNil(os);
                Param = (TElOneDriveListParams) os[0];
            }
        } else {
            list(List);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && List != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Objects:");
            for (int i = 0, stop = List.getCount() - 1; i <= stop; i++) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Name: " + List.getObject(i).getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
            }
        }
    }

    /**
     * Returns the cached drive for the JSON's "id", reloaded from the JSON, or builds, loads and
     * caches a new one. Object must not be null: only the logging checks for null, and the lookup
     * below reads from it unconditionally.
     */
    public final TElOneDriveDrive loadDrive(TElJsonObject Object, boolean RemoveFromList) {
        TElOneDriveDrive result;

        int i;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            if (Object != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Data: " + Object.getText());
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "RemoveFromList: " + SBUtils.sbBoolToStr(RemoveFromList));
        }
        // FDrives pairs each drive id string with its drive instance, so the index found here is
        // the cache slot.
        i = FDrives.indexOf(Object.getStringValue("id"));
        if (i < 0) {
            result = new TElOneDriveDrive(this);
            // On failure the half-built drive is freed and the error rethrown. It is added to
            // FDrives only after load succeeds.
            try {
                result.load(Object, false);
                // A new drive always stays cached, whatever RemoveFromList says.
                FDrives.addObject(result.getID(), result);
            } catch (Throwable result1) {
                // freeAndNil clears its argument through this one-element array. Reading os[0]
                // back stores the cleared reference in the local.
                Object[] os = {result};
                SBUtils.freeAndNil(os);
                result = (TElOneDriveDrive) os[0];
                throw result1;
            }
        } else {
            result = (TElOneDriveDrive) FDrives.getObject(i);
            result.load(Object, false);
            // Only the object reference at this slot is cleared. The id string stays in FDrives,
            // and the instance is still returned to the caller.
            if (RemoveFromList) {
                FDrives.setObject(i, null);
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result ID: " + result.getID());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result Name: " + result.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result Description: " + result.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrive", "Result DriveType: " + SBStrUtils.intToStr(result.getDriveType().fpcOrdinal()));
        }
        return result;
    }

    /**
     * UseDrives ordinal 0 sends no request and returns false, leaving List and NewDefaultDriveId
     * untouched. Ordinal 1 loads only the default drive, and any other ordinal loads all drives.
     * Returns true when a loaded drive has DriveType ordinal 1. NewDefaultDriveId is a one-element
     * out array.
     */
    public final boolean loadDrives(String OwnerId, TSBOneDriveDrivesUsage UseDrives, boolean SkipPersonal, TElStringList List, String[] NewDefaultDriveId) {
        boolean result;

        TElJsonObject data;
        String url;
        TElJsonArray JArray;
        TElOneDriveDrive Drive;

        TElDumper dumper = SBDumper.Dumper;
        result = false;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "OwnerId: " + OwnerId);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "UseDrives: " + SBStrUtils.intToStr(UseDrives.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "SkipPersonal: " + SBUtils.sbBoolToStr(SkipPersonal));
        }
        if (UseDrives.fpcOrdinal() != 0) {
            url = driveComposeUrlForDefaultDrive(OwnerId);
            data = performGet(url, 200, false);
            try {
                SBUtils.releaseString(new String[]{url});
                // The OData context is checked before any field of the response is read.
                checkODataContext(data, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity");
                // With SkipPersonal set and a "personal" default drive, this returns true at once.
                // Nothing is added to List, NewDefaultDriveId is not set, and the closing log is
                // skipped. The finally block still frees data.
                if (SkipPersonal) {
                    result = SBStrUtils.stringEquals(data.getStringValue("driveType"), "personal");
                    if (result) {
                        return result;
                    }
                }
                // A default drive id the caller already supplied is kept; only an empty one is
                // filled in.
                if (SBStrUtils.stringIsEmpty(NewDefaultDriveId[0])) {
                    NewDefaultDriveId[0] = data.getStringValue("id");
                }
                if (UseDrives.fpcOrdinal() == 1) {
                    // Passing true clears a cached drive's FDrives slot, so the instance is also
                    // held by the caller's List.
                    Drive = loadDrive(data, true);
                    List.addObject(Drive.getID(), Drive);
                    result = Drive.getDriveType().fpcOrdinal() == 1;
                } else {
                    // The default-drive response is freed before data is reused for the all-drives
                    // request.
                    Object[] os = {data};
                    SBUtils.freeAndNil(os);
                    data = (TElJsonObject) os[0];
                    url = driveComposeUrlForAllDrives(OwnerId);
                    data = performGet(url, 200, false);
                    SBUtils.releaseString(new String[]{url});
                    checkODataContext(data, "https://graph.microsoft.com/v1.0/$metadata#drives");
                    JArray = data.getArrayIfExists("value");
                    result = false;
                    // Array entries that are not JSON objects are skipped. Every drive is loaded
                    // even after result turns true, because once true it is never reset.
                    if (JArray != null && JArray.getLength() != 0) {
                        for (int i = 0, stop = JArray.getLength() - 1; i <= stop; i++) {
                            TElJsonObject item = JArray.getObjectIfExists(i);
                            if (item == null) {
                                continue;
                            }
                            Drive = loadDrive(item, true);
                            List.addObject(Drive.getID(), Drive);
                            if (!result) {
                                result = Drive.getDriveType().fpcOrdinal() == 1;
                            }
                        }
                    }
                }
            } finally {
                // This frees whichever response data holds last, on success, early return or
                // error.
                Object[] os = {data};
                SBUtils.freeAndNil(os);
                data = (TElJsonObject) os[0];
            }

            TElDumper dumper1 = SBDumper.Dumper;
            if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
                if (List != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "List:");
                    for (int j = 0, stop = List.getCount() - 1; j <= stop; j++) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", List.getString(j));
                    }
                }
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "LoadDrives", "NewDefaultDriveId: " + NewDefaultDriveId[0]);
            }
        }
        return result;
    }

}
