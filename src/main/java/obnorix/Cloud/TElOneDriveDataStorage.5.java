package obnorix.Cloud;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;
import support.StringArrays;

/*
 * OneDrive drive and drive item operations: building drive and item URLs, reading drive
 * metadata, copying, creating and deleting items, with debug output along the way.
 */
public class TElOneDriveDataStorage extends TElCustomDataStorage {

    /**
     * Returns the drive URL for an owner: "/me/drive" for "me", "/groups/<ownerId>/drive" for any
     * other non-empty value, and plain "/drive" when ownerId is empty. For example, ownerId "g1"
     * gives ".../v1.0/groups/g1/drive".
     */
    public final String driveComposeUrlForDefaultDrive(String ownerId) {
        String result;
        TElDumper dumper = SBDumper.Dumper;
        // Log messages are built only when a dumper is installed and its level is not the lowest,
        // so with logging off none of these strings are composed.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("OwnerId: ", ownerId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
        }

        // a non-empty owner other than "me" selects the drive of a group instead of the current user's drive
        if (!SBStrUtils.stringIsEmpty(ownerId)) {
            // The owner ID is inserted into the URL as given, without encoding.
            result = SBStrUtils.stringEquals(ownerId, "me", true) ? "https://graph.microsoft.com/v1.0/me/drive" : SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drive", new Object[]{ownerId});
        } else {
            result = "https://graph.microsoft.com/v1.0/drive";
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
        }

        return result;
    }

    /**
     * Reads the metadata of a drive. The URL comes from driveComposeUrl with no suffix.
     */
    public final TElJsonObject driveGet(String driveId) {
        String requestUri;
        TElJsonObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGet", message[0]);
        }

        // first, compose the request Uri
        requestUri = driveComposeUrl(driveId, SBStrUtils.EmptyString);
        // performing request
        result = performGet(requestUri, 200, false);
        // The request URI is released once the request returns. If performGet throws, this step is
        // skipped.
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);

        TElDumper resultDumper = SBDumper.Dumper;
        // The result text is logged only when a result exists, so a null result produces no
        // "Result:" line.
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGet", message[0]);
        }

        return result;
    }

    /**
     * Gets the metadata of the root folder of the given drive.
     */
    public final TElJsonObject driveGetRoot(String driveId) {
        String requestUri;
        TElJsonObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetRoot", message[0]);
        }

        // first, compose the request Uri
        requestUri = driveComposeUrl(driveId, "/root");
        // performing request
        result = performGet(requestUri, 200, false);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetRoot", message[0]);
        }

        return result;
    }

    /**
     * Gets the metadata of a special folder of the given drive by its name.
     */
    public final TElJsonObject driveGetSpecial(String driveId, String specialName) {
        String requestUri;
        TElJsonObject result;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetSpecial", message[0]);
            // This reuses the debug level set for the first message in this block.
            TElDumper nameDumper = SBDumper.Dumper;
            String nameObjectId = getInternalObjectID();
            String[] nameMessage = new String[1];
            StringArrays.clearFrom(nameMessage, 0);
            nameMessage[0] = "";
            StringArrays.concat("SpecialName: ", specialName, nameMessage);
            nameDumper.writeString(level, nameObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetSpecial", nameMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveComposeUrl(driveId, SBStrUtils.format("/special/%s", new Object[]{specialName}));
        // performing request
        result = performGet(requestUri, 200, false);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && result != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveGetSpecial", message[0]);
        }

        return result;
    }

    /**
     * Returns the full URL for an item, optionally followed by an operation suffix such as "/copy"
     * or "/children".
     */
    public final String driveItemComposeUrl(String driveId, String objectId, String additionalPath) {
        String objectUrl, endPoint;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", message[0]);
            TElDumper objectDumper = SBDumper.Dumper;
            String objectLogId = getInternalObjectID();
            String[] objectMessage = new String[1];
            StringArrays.clearFrom(objectMessage, 0);
            objectMessage[0] = "";
            StringArrays.concat("ObjectId: ", objectId, objectMessage);
            objectDumper.writeString(level, objectLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", objectMessage[0]);
            TElDumper pathDumper = SBDumper.Dumper;
            String pathLogId = getInternalObjectID();
            String[] pathMessage = new String[1];
            StringArrays.clearFrom(pathMessage, 0);
            pathMessage[0] = "";
            StringArrays.concat("AdditionalPath: ", additionalPath, pathMessage);
            pathDumper.writeString(level, pathLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", pathMessage[0]);
        }

        // first, prepare the item endpoint by its ID...
        if (SBStrUtils.stringIsEmpty(objectId) || SBStrUtils.stringEquals(objectId, "/")) {
            String[] rootUrl = new String[1];
            StringArrays.clearFrom(rootUrl, 0);
            rootUrl[0] = "";
            // In the root branch, additionalPath is appended as given and is not URL-encoded,
            // unlike in the other two branches. An empty additionalPath leaves plain "/root".
            StringArrays.concat("/root", additionalPath, rootUrl);
            objectUrl = rootUrl[0];
        } else if (!SBStrUtils.stringStartsWith(objectId, "/")) {
            // The ID is inserted as given and is not encoded. Only additionalPath passes through
            // urlEncode.
            objectUrl = SBStrUtils.format("/items/%s", new Object[]{objectId});
            if (!SBStrUtils.stringIsEmpty(additionalPath)) {
                endPoint = SBEncoding.urlEncode(additionalPath);

                String[] sd = new String[1];
                StringArrays.clearFrom(sd, 0);
                sd[0] = objectUrl;
                // The encoded suffix is appended straight after the item ID, for example
                // "/items/abc" followed by the encoded "/children".
                StringArrays.concat(objectUrl, endPoint, sd);
                objectUrl = sd[0];

                String[] sd1 = new String[1];
                StringArrays.clearFrom(sd1, 0);
                sd1[0] = endPoint;
                // The encoded suffix is released once it has been copied into objectUrl.
                SBUtils.releaseString(sd1);
            }
        } else {
            // ... or by its path
            objectUrl = SBStrUtils.format("/root:%s", new Object[]{objectId});
            if (!SBStrUtils.stringIsEmpty(additionalPath)) {
                endPoint = SBEncoding.urlEncode(additionalPath);

                String[] sd2 = new String[1];
                StringArrays.clearFrom(sd2, 0);
                sd2[0] = objectUrl;
                // The colon after the item path closes the path segment, so the suffix is read as
                // an operation on that item rather than as more of its path. For example, objectId
                // "/docs/a.txt" with additionalPath "/copy" gives "/root:/docs/a.txt:" followed by
                // the URL-encoded "/copy".
                String[] parts = new String[3];
                StringArrays.clearFrom(parts, 0);
                parts[0] = objectUrl;
                parts[1] = ":";
                parts[2] = endPoint;
                StringArrays.concatArray(sd2, parts);
                objectUrl = sd2[0];

                String[] sd3 = new String[1];
                StringArrays.clearFrom(sd3, 0);
                sd3[0] = endPoint;
                SBUtils.releaseString(sd3);
            }
        }

        // then create an endpoint for the given itemId
        String result = driveComposeUrl(driveId, objectUrl);

        // objectUrl is released only after driveComposeUrl has used it to build the result.
        String[] sd4 = new String[1];
        StringArrays.clearFrom(sd4, 0);
        sd4[0] = objectUrl;
        SBUtils.releaseString(sd4);

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", result, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemComposeUrl", message[0]);
        }

        return result;
    }

    /**
     * Copies an item, addressed by ID or path in the source drive, into a target folder. Nothing
     * is returned, so the caller gets no handle to the new item.
     */
    public final void driveItemCopy(String driveId, String objectId, String targetDriveId, String targetFolderId, String newName) {
        String requestUri;
        TElJsonObject jsonObjectParentReference;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", message[0]);
            TElDumper objectDumper = SBDumper.Dumper;
            String objectLogId = getInternalObjectID();
            String[] objectMessage = new String[1];
            StringArrays.clearFrom(objectMessage, 0);
            objectMessage[0] = "";
            StringArrays.concat("ObjectId: ", objectId, objectMessage);
            objectDumper.writeString(level, objectLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", objectMessage[0]);
            TElDumper targetDriveDumper = SBDumper.Dumper;
            String targetDriveLogId = getInternalObjectID();
            String[] targetDriveMessage = new String[1];
            StringArrays.clearFrom(targetDriveMessage, 0);
            targetDriveMessage[0] = "";
            StringArrays.concat("TargetDriveId: ", targetDriveId, targetDriveMessage);
            targetDriveDumper.writeString(level, targetDriveLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", targetDriveMessage[0]);
            TElDumper targetFolderDumper = SBDumper.Dumper;
            String targetFolderLogId = getInternalObjectID();
            String[] targetFolderMessage = new String[1];
            StringArrays.clearFrom(targetFolderMessage, 0);
            targetFolderMessage[0] = "";
            StringArrays.concat("TargetFolderId: ", targetFolderId, targetFolderMessage);
            targetFolderDumper.writeString(level, targetFolderLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", targetFolderMessage[0]);
            TElDumper nameDumper = SBDumper.Dumper;
            String nameLogId = getInternalObjectID();
            String[] nameMessage = new String[1];
            StringArrays.clearFrom(nameMessage, 0);
            nameMessage[0] = "";
            StringArrays.concat("NewName: ", newName, nameMessage);
            nameDumper.writeString(level, nameLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCopy", nameMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveItemComposeUrl(driveId, objectId, "/copy");

        // now let's prepare the request body
        TElJsonObject jsonObjectResquest = new TElJsonObject();
        try {
            // newName
            if (!SBStrUtils.stringIsEmpty(newName)) {
                jsonObjectResquest.setStringValue("name", newName);
            }

            // parentReference
            jsonObjectParentReference = new TElJsonObject();
            jsonObjectResquest.setValue("parentReference", jsonObjectParentReference);

            // A target folder not starting with "/" is treated as an item ID and goes into "id",
            // with "driveId" added only when a target drive is given. A target folder starting
            // with "/" goes into "path" instead.
            if (!SBStrUtils.stringStartsWith(targetFolderId, "/")) {
                if (!SBStrUtils.stringIsEmpty(targetDriveId)) {
                    jsonObjectParentReference.setStringValue("driveId", targetDriveId);
                }
                jsonObjectParentReference.setStringValue("id", targetFolderId);
            } else {
                String parentPath;
                if (!SBStrUtils.stringIsEmpty(targetDriveId)) {
                    // For example, targetDriveId "d1" and targetFolderId "/backup" give
                    // "/drives/d1/root:/backup". Without a target drive the same folder gives
                    // "/drive/root:/backup".
                    parentPath = SBStrUtils.format("/drives/%s/root:%s", new Object[]{targetDriveId, targetFolderId});
                } else {
                    parentPath = SBStrUtils.format("/drive/root:%s", new Object[]{targetFolderId});
                }
                jsonObjectParentReference.setStringValue("path", parentPath);
            }

            // let's perform the request - we don't need to deal with the response
            Object[] response = {performPost(requestUri, jsonObjectResquest, 202, true)};
            // The response is wrapped in an array because freeAndNil works on array slots.
            SBUtils.freeAndNil(response);
        } finally {
            // The request body and the request URI are released even when the POST throws.
            Object[] t = {jsonObjectResquest};
            SBUtils.freeAndNil(t);
            String[] sd = new String[1];
            StringArrays.clearFrom(sd, 0);
            sd[0] = requestUri;
            SBUtils.releaseString(sd);
        }
    }

    /**
     * Creates a folder named name as a child of folderId. The folderId is resolved by
     * driveItemComposeUrl, so it may be an ID, a path, or empty for the root.
     */
    public final TElJsonObject driveItemCreate(String driveId, String folderId, String name, String description) {
        String requestUri;
        TElJsonObject jsonResponse;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", message[0]);
            TElDumper folderDumper = SBDumper.Dumper;
            String folderLogId = getInternalObjectID();
            String[] folderMessage = new String[1];
            StringArrays.clearFrom(folderMessage, 0);
            folderMessage[0] = "";
            StringArrays.concat("FolderId: ", folderId, folderMessage);
            folderDumper.writeString(level, folderLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", folderMessage[0]);
            TElDumper nameDumper = SBDumper.Dumper;
            String nameLogId = getInternalObjectID();
            String[] nameMessage = new String[1];
            StringArrays.clearFrom(nameMessage, 0);
            nameMessage[0] = "";
            StringArrays.concat("Name: ", name, nameMessage);
            nameDumper.writeString(level, nameLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", nameMessage[0]);
            TElDumper descriptionDumper = SBDumper.Dumper;
            String descriptionLogId = getInternalObjectID();
            String[] descriptionMessage = new String[1];
            StringArrays.clearFrom(descriptionMessage, 0);
            descriptionMessage[0] = "";
            StringArrays.concat("Description: ", description, descriptionMessage);
            descriptionDumper.writeString(level, descriptionLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", descriptionMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveItemComposeUrl(driveId, folderId, "/children");

        // now let's prepare the request body
        TElJsonObject jsonObjectResquest = new TElJsonObject();
        try {
            // The name is always sent, even when empty, while description is sent only when it is
            // non-empty.
            jsonObjectResquest.setStringValue("name", name);
            if (!SBStrUtils.stringIsEmpty(description)) {
                jsonObjectResquest.setStringValue("description", description);
            }
            // The empty "folder" object is what makes the new item a folder and not a file.
            jsonObjectResquest.setValue("folder", new TElJsonObject());

            // Only a 201 response is accepted. The caller owns the returned object, and it can be
            // null, which is why the logging below checks for that.
            jsonResponse = performPost(requestUri, jsonObjectResquest, 201, false);
        } finally {
            // The body is freed whether or not the POST succeeds. The request URI is not released
            // in this method.
            Object[] t = {jsonObjectResquest};
            SBUtils.freeAndNil(t);
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && jsonResponse != null) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("Result: ", jsonResponse.getText(), message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemCreate", message[0]);
        }
        return jsonResponse;
    }

    /**
     * Deletes the item addressed by objectId, either by ID or by path, with no operation suffix.
     */
    public final void driveItemDelete(String driveId, String objectId) {
        String requestUri;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper logDumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String logObjectId = getInternalObjectID();
            String[] message = new String[1];
            StringArrays.clearFrom(message, 0);
            message[0] = "";
            StringArrays.concat("DriveId: ", driveId, message);
            logDumper.writeString(level, logObjectId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemDelete", message[0]);
            TElDumper objectDumper = SBDumper.Dumper;
            String objectLogId = getInternalObjectID();
            String[] objectMessage = new String[1];
            StringArrays.clearFrom(objectMessage, 0);
            objectMessage[0] = "";
            StringArrays.concat("ObjectId: ", objectId, objectMessage);
            objectDumper.writeString(level, objectLogId, "Cloud", "SBOneDriveDataStorage",
                    "TElOneDriveDataStorage", "DriveItemDelete", objectMessage[0]);
        }

        // first, compose the request Uri
        requestUri = driveItemComposeUrl(driveId, objectId, SBStrUtils.EmptyString);
        // Success is only a 204 response. The request URI is not released if performDelete throws,
        // because the release below is not in a finally block.
        performDelete(requestUri, 204);
        String[] sd = new String[1];
        StringArrays.clearFrom(sd, 0);
        sd[0] = requestUri;
        SBUtils.releaseString(sd);
    }
}
