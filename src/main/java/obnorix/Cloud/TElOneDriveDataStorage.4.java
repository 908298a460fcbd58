package obnorix.Cloud;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;

/**
 * OneDrive storage over Microsoft Graph. It builds the OAuth client and the Graph URLs and passes
 * copy and create requests to the inherited ds* operations.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {

    protected String FClientId;

    /**
     * This one initializer sets both FClientId and FClientSecret to SBStrUtils.EmptyString, so
     * neither starts out null.
     */
    protected String FClientSecret = FClientId = SBStrUtils.EmptyString;

    protected boolean FReadOnly;

    protected String FRedirectUrl;

    /**
     * This field has no initializer. createOAuthClient reads its ordinal, so it must hold a value
     * before a client is built.
     */
    protected TSBOneDriveDrivesUsage FUseGroupsDrives;

    public final void copyObject(TElOneDriveDataStorageObject obj, TElOneDriveFolder newParent, String newName) {
        // Debug output is built only when a dumper exists and its level ordinal is non-zero.
        // Otherwise none of these strings are made.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text;
            if (obj != null) {
                // each log line is built into text[0]
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Obj DriveID: ", obj.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Obj ID: ", obj.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Obj Description: ", obj.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
            }

            if (newParent != null) {
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Destination DriveID: ", newParent.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Destination ID: ", newParent.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Destination Description: ", newParent.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
            }

            text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("NewName: ", newName, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", text[0]);
        }


        TElOneDriveCopyParams cp;
        // With no destination folder, the copy params get empty drive and item IDs in place of the
        // parent's.
        if (newParent != null) {
            cp = new TElOneDriveCopyParams(newParent.getDriveID(), newParent.getID(), newName);
        } else {
            String emptyID = SBStrUtils.EmptyString;
            cp = new TElOneDriveCopyParams(emptyID, emptyID, newName);
        }

        try {
            // The copy gets a one-element handler array that holds only null.
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
            handlers[0] = null;
            dsCopyObject(obj, cp, handlers, null);
        } finally {
            // cp is freed even when dsCopyObject throws, so it must not be used after this call.
            SBUtils.freeAndNil(new Object[]{cp});
        }
    }

    /**
     * Builds a folder or file wrapper from an item's JSON. It returns null when data is null or
     * when the JSON has none of folder, root or file.
     */
    public final TElOneDriveDataStorageObject createDataObject(String driveID, TElJsonObject data) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("DriveId: ", driveID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
            if (data != null) {
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Data: ", data.getText(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
            }

        }


        TElOneDriveDataStorageObject obj = null;
        if (data != null) {
            // folder is tested before file, so JSON carrying both becomes a folder. An item marked
            // root also becomes a folder.
            if ((data.getObjectIfExists("folder") != null) || (data.getObjectIfExists("root") != null)) {
                obj = new TElOneDriveFolder(this, driveID);
            } else {
                if (data.getObjectIfExists("file") != null) {
                    obj = new TElOneDriveFile(this, driveID);
                }

            }

            // This result logging runs only when data was non-null. A null obj logs nothing.
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                if (obj != null) {
                    String[] text = new String[1];
                    ArrayHelper.fillEmpty(text, 0);
                    text[0] = "";
                    ArrayHelper.concat("Result DriveID: ", obj.getDriveID(), text);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
                    text = new String[1];
                    ArrayHelper.fillEmpty(text, 0);
                    text[0] = "";
                    ArrayHelper.concat("Result ID: ", obj.getID(), text);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
                    text = new String[1];
                    ArrayHelper.fillEmpty(text, 0);
                    text[0] = "";
                    ArrayHelper.concat("Result Description: ", obj.getDescription(), text);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateDataObject", text[0]);
                }

            }

        }

        return obj;
    }

    /**
     * Returns a new OAuth2 client that uses the authorization code grant against the common
     * authorize and token endpoints.
     */
    public final TElOAuth2Client createOAuthClient() {
        TElOAuth2Client client = new TElOAuth2Client();
        client.setAuthURL("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
        client.setClientID(FClientId);
        client.setClientSecret(FClientSecret);
        client.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
        // An empty FRedirectUrl falls back to the out-of-band URN. Any other value is used as
        // given, and the secret is kept.
        if (!SBStrUtils.stringIsEmpty(FRedirectUrl)) {
            client.setRedirectURL(FRedirectUrl);
        } else {
            client.setRedirectURL("urn:ietf:wg:oauth:2.0:oob");
        }

        // the out-of-band redirect is used without a client secret
        if (SBStrUtils.stringEquals(client.getRedirectURL(), "urn:ietf:wg:oauth:2.0:oob", true)) {
            client.setClientSecret(SBStrUtils.EmptyString);
        }


        // A non-zero ordinal adds directory.read.all to the scope. FReadOnly picks the
        // files.read.all or files.readwrite.all scope. offline_access is always requested.
        if (FUseGroupsDrives.fpcOrdinal() != 0) {
            client.setScope(!FReadOnly ? "files.readwrite.all offline_access directory.read.all" : "files.read.all offline_access directory.read.all");
        } else {
            client.setScope(!FReadOnly ? "files.readwrite.all offline_access" : "files.read.all offline_access");
        }

        client.setTokenURL("https://login.microsoftonline.com/common/oauth2/v2.0/token");
        client.setUseURLParams(false);
        return client;
    }

    /**
     * Creates a file named name under parent and returns the created object taken from the create
     * params. A null parent sends empty drive and item IDs.
     */
    public final TElOneDriveFile createObject(TElOneDriveFolder parent, String name, TElCustomDataStorageSecurityHandler dataHandler) throws ClassNotFoundException {
        TElOneDriveFile Result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text;
            if (parent != null) {
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent DriveID: ", parent.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent ID: ", parent.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent Description: ", parent.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent ChildCount: ", SBStrUtils.intToStr(parent.getChildCount()), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent Root: ", SBUtils.sbBoolToStr(parent.getRoot()), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Parent Special: ", SBUtils.sbBoolToStr(parent.getSpecial()), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
            }

            text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("Name: ", name, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
            if (dataHandler != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", "Handler OID:");
                // The OID is read twice, once for the bytes and once for the length. A null OID is
                // dumped with length 0.
                byte[] oid = dataHandler.getOID();
                byte[] oidForLength = dataHandler.getOID();
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", oid, 0, (oidForLength != null) ? oidForLength.length : 0);
            }

        }


        // The name is checked only after the debug output, so a rejected call still logs its
        // arguments. An empty name throws before any params or stream exist.
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElOneDriveDataStorageError(129030, "Bad parameters");
        }

        TElOneDriveCreateParams cp;
        if (parent != null) {
            // The final argument is true for both the parent and no-parent cases.
            cp = new TElOneDriveCreateParams(parent.getDriveID(), parent.getID(), name, true);
        } else {
            String emptyID = SBStrUtils.EmptyString;
            cp = new TElOneDriveCreateParams(emptyID, emptyID, name, true);
        }

        // The stream is new and empty. It is freed in the finally block together with cp, whether
        // or not the write succeeds.
        TElStream st = new TElMemoryStream();
        try {
            dsWriteObject(st, 0L, null, cp, dataHandler);
            // The created object must be read from cp here, because the finally block below frees
            // cp. If dsWriteObject throws, nothing is returned and the exception propagates.
            Result = cp.getCreatedObject();
        } finally {
            SBUtils.freeAndNil(new Object[]{st});

            SBUtils.freeAndNil(new Object[]{cp});
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            if (Result != null) {
                String[] text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Result DriveID: ", Result.getDriveID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Result ID: ", Result.getID(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
                text = new String[1];
                ArrayHelper.fillEmpty(text, 0);
                text[0] = "";
                ArrayHelper.concat("Result Description: ", Result.getDescription(), text);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CreateObject", text[0]);
            }

        }

        return Result;
    }

    public final String driveComposeUrl(String driveID, String resourceID) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("DriveId: ", driveID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", text[0]);
            text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("AdditionalPath: ", resourceID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", text[0]);
        }


        String result;
        if (!SBStrUtils.stringIsEmpty(driveID)) {
            // driveID is inserted as given, with no escaping applied here.
            result = SBStrUtils.format("https://graph.microsoft.com/v1.0/drives/%s", new Object[]{driveID});
        } else {
            result = "https://graph.microsoft.com/v1.0/me/drive";
        }

        // An empty resourceID returns the bare drive URL.
        if (!SBStrUtils.stringIsEmpty(resourceID)) {
            // A slash is added only when resourceID lacks a leading one, so at most one slash
            // joins the two parts. A resourceID that already starts with "/" is appended
            // unchanged.
            if (!SBStrUtils.stringStartsWith(resourceID, "/")) {
                String[] tmp_r = new String[1];
                ArrayHelper.fillEmpty(tmp_r, 0);
                tmp_r[0] = result;
                String[] parts = new String[3];
                ArrayHelper.fillEmpty(parts, 0);
                parts[0] = result;
                parts[1] = "/";
                parts[2] = resourceID;
                ArrayHelper.concatArray(tmp_r, parts);
                result = tmp_r[0];
            } else {
                String[] tmp_r = new String[1];
                ArrayHelper.fillEmpty(tmp_r, 0);
                tmp_r[0] = result;
                ArrayHelper.concat(result, resourceID, tmp_r);
                result = tmp_r[0];
            }

        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", result, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", text[0]);
        }

        return result;
    }

    public final String driveComposeUrlForAllDrives(String ownerID) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("OwnerId: ", ownerID, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", text[0]);
        }


        String result;
        if (!SBStrUtils.stringIsEmpty(ownerID)) {
            // Only this exact check routes to the signed-in user. Every other non-empty value is
            // treated as a group ID and inserted as given.
            if (!SBStrUtils.stringEquals(ownerID, "me", true)) {
                result = SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drives", new Object[]{ownerID});
            } else {
                result = "https://graph.microsoft.com/v1.0/me/drives";
            }

        } else {
            result = "https://graph.microsoft.com/v1.0/drives";
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            ArrayHelper.fillEmpty(text, 0);
            text[0] = "";
            ArrayHelper.concat("Result: ", result, text);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", text[0]);
        }

        return result;
    }
}
