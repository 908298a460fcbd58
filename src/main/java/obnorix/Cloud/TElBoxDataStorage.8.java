package obnorix.Cloud;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

/*
 * Contains Box cloud storage interface implementation.
 */

/**
 * <p>A class to communicate with the Box cloud storage service.</p>
 */
public class TElBoxDataStorage extends TElCustomDataStorage {

    /**
     * Updates an information about a collaboration.
     *
     * @param aCollaborationID ID of the collaboration
     * @param aETag ETag of the collaboration
     * @param aFields Comma separated fields to return if the update succeeds
     * @param aData Object with the attributes to update on the collaboration
     * @param aResult Collaboration specific data
     * @return JSON object
     */
    public final TElJsonObject collaborationUpdate(String aCollaborationID, String aETag, String aFields, TElJsonObject aData, TElBoxCollaboration aResult) {
        String url;

        {
            url = "";
        }
        // Tracing runs only when a dumper is installed and its level ordinal is non-zero. The call
        // arguments are written at debug level before any request is made.
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "CollaborationId: " + aCollaborationID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "ETag: " + aETag);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Fields: " + aFields);
                        if (aData != null) {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Changes: " + aData.getText());
                        }
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", (aResult == null) ? "Obj: NULL" : ("Obj ID: " + aResult.getID()));
                    }
                }
            }
        }

        int sc = 0;
        url = collaborationComposeUrl(aCollaborationID, aFields);
        TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
        // The ETag is sent with the request as given. The response object comes back through the
        // one-element array.
        sc = performPut(url, aETag, aData, false, localScopeVar0_result);
        TElJsonObject result = localScopeVar0_result[0];
        // Box answers a successful update with 200, and any other status goes to raiseServerError.
        // It receives the response through a one-element array and may replace it, so the
        // reference is read back afterwards.
        if (sc != 200)
        {
            TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
            localScopeVar0_result0[0] = result;
            raiseServerError(sc, localScopeVar0_result0);
            result = localScopeVar0_result0[0];
        }

        // The URL is not needed once the response is in hand, so it is released before the result
        // is parsed.
        SBUtils.releaseString(new String[] { url });

        // When aResult is given, the JSON is loaded into it and then released in the finally
        // block, even if load throws. The reference is read back from the array, so such callers
        // should take their data from aResult rather than from the return value.
        if (aResult != null) {
            try {
            	try {
            		aResult.load(result, true);
            	} finally {
            		Object[] localScopeVar0_result1 = new Object[1];
                    localScopeVar0_result1[0] = result;
                    SBUtils.freeAndNil(localScopeVar0_result1);
                    result = (TElJsonObject) localScopeVar0_result1[0];
            	}
            } catch (Throwable exception) {
                throw exception;
            }
        }

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                // The null check matters because the result may have been freed and cleared above.
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Result: " + result.getText());
                }
            }
        }

        // When aResult is null, the caller receives the response object and owns it.
        return result;
    }

    /**
     * Adds a comment onto a file or comment item.
     *
     * @param aOwnerID ID of the item to comment
     * @param aComment Message to add as a comment
     * @param aIsReply Whether the call is replying to another comment
     * @return JSON object
     */
    public final TElJsonObject commentAdd(String aOwnerID, String aComment, boolean aIsReply) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "OwnerId: " + aOwnerID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "Message: " + aComment);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "Reply: " + SBUtils.sbBoolToStr(aIsReply));
                    }
                }
            }
        }

        url = commentComposeUrl(SBStrUtils.EmptyString,
                "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message");

        TElJsonObject params = new TElJsonObject();
        try {
            TElJsonObject item;

            // The target is nested under "item" as {"id": aOwnerID, "type": ...}. A reply targets
            // another comment; otherwise the owner is taken to be a file.
            item = new TElJsonObject();
            params.setValue("item", item);
            item.setStringValue("id", aOwnerID);
            item.setStringValue("type", !aIsReply ? "file" : "comment");
            params.setStringValue("message", aComment);

            // A comment that does not exist yet has no ETag, so the POST is sent with an empty
            // one.
            String etag = SBStrUtils.EmptyString;
            TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
            int sc = performPost(url, etag, params, false, localScopeVar0_result);
            TElJsonObject result = localScopeVar0_result[0];
            // Creation succeeds only with 201; any other status is handed to raiseServerError.
            if (sc != 201)
            {
                TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
                localScopeVar0_result0[0] = result;
                raiseServerError(sc, localScopeVar0_result0);
                result = localScopeVar0_result0[0];
            }

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentAdd", "Result: " + result.getText());
                    }
                }
            }

            // The caller owns the returned object; only params and url are released here.
            return result;

        } finally {
            // This runs on the return path and when an exception leaves the try block, so params
            // and url never outlive the call.
            SBUtils.freeAndNil(new Object[] { params });
            SBUtils.releaseString(new String[] { url });
        }
    }

    /**
     * Composes a comment URL with the specified fields.
     *
     * @param aCommentID ID of the comment
     * @param aFields Comma separated fields
     * @return String
     */
    public final String commentComposeUrl(String aCommentID, String aFields) {
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "CommentId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Fields: " + aFields);
                    }
                }
            }
        }

        StringBuilder res = new StringBuilder();
        String url;

        res.append("https://api.box.com/2.0/comments");

        if (!SBStrUtils.stringIsEmpty(aCommentID)) {
            res.append('/');
            res.append(aCommentID);
        }

        // The '?' is appended even when no fields follow, and a field list always ends with '&'.
        // The result therefore always ends in a query separator.
        res.append('?');

        if (!SBStrUtils.stringIsEmpty(aFields)) {
            res.append("fields=");
            // The whole comma-separated list is URL-encoded as one query value.
            res.append(SBEncoding.urlEncode(aFields));
            res.append('&');
        }

        url = res.toString();
        // The builder is released once its text has been copied into url.
        SBUtils.freeAndNil(new Object[] { res });

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentComposeUrl", "Result: " + url);
            }
        }

        return url;
    }

    /**
     * Deletes a comment.
     *
     * @param aCommentID ID of the comment
     * @param aETag ETag of the comment
     */
    public final void commentDelete(String aCommentID, String aETag) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "CommentId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentDelete", "ETag: " + aETag);
                    }
                }
            }
        }

        // A successful delete is 204 No Content, so no fields are requested.
        url = commentComposeUrl(aCommentID, SBStrUtils.EmptyString);
        TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
        // The caller's ETag is passed on with the delete request.
        int sc = performDelete(url, aETag, true, localScopeVar0_result);
        TElJsonObject result = localScopeVar0_result[0];
        // Only 204 counts as success here.
        if (sc != 204)
        {
            TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
            localScopeVar0_result0[0] = result;
            raiseServerError(sc, localScopeVar0_result0);
            result = localScopeVar0_result0[0];
        }

        SBUtils.releaseString(new String[] { url });

        // Any response object is released before returning, so nothing of the response reaches the
        // caller.
        Object[] localScopeVar0_result1 = new Object[1];
        localScopeVar0_result1[0] = result;
        SBUtils.freeAndNil(localScopeVar0_result1);
        result = (TElJsonObject) localScopeVar0_result1[0];
    }

    /**
     * Retrieves information about a comment.
     *
     * @param aCommentID ID of the comment
     * @param aETag ETag of the comment
     * @param aFields Comma separated fields
     * @param aResult Comment specific data
     * @return JSON object
     */
    public final TElJsonObject commentGet(String aCommentID, String aETag, String aFields, TElBoxComment aResult) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "CommentId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "ETag: " + aETag);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "Fields: " + aFields);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", (aResult == null) ? "Obj: NULL" : ("Obj ID: " + aResult.getID()));
                    }
                }
            }
        }

        int sc = 0;
        url = commentComposeUrl(aCommentID, aFields);
        String etag = SBStrUtils.EmptyString;
        TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
        sc = performGet(url, etag, false, localScopeVar0_result);
        TElJsonObject result = localScopeVar0_result[0];
        // A read succeeds only with 200; other statuses go to raiseServerError, with the response
        // passed and read back through the array.
        if (sc != 200)
        {
            TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
            localScopeVar0_result0[0] = result;
            raiseServerError(sc, localScopeVar0_result0);
            result = localScopeVar0_result0[0];
        }

        SBUtils.releaseString(new String[] { url });

        // As in collaborationUpdate, a supplied aResult takes the data, and the JSON object is
        // released even if loading fails.
        if (aResult != null) {
            try {
            	try {
            		aResult.load(result, true);
            	} finally {
            		Object[] localScopeVar0_result1 = new Object[1];
                    localScopeVar0_result1[0] = result;
                    SBUtils.freeAndNil(localScopeVar0_result1);
                    result = (TElJsonObject) localScopeVar0_result1[0];
            	}
            } catch (Throwable exception) {
                throw exception;
            }
        }

        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                // The result may already have been freed when aResult was supplied, hence the null
                // check before tracing.
                if (result != null) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentGet", "Result: " + result.getText());
                }
            }
        }

        return result;
    }

    /**
     * Updates a comment message.
     *
     * @param aCommentID ID of the comment
     * @param aETag ETag of the comment
     * @param aFields Comma separated fields to return if the update succeeds
     * @param aMessage New message for the comment
     * @param aResult Comment specific data
     * @return JSON object
     */
    public final TElJsonObject commentUpdate(String aCommentID, String aETag, String aFields, String aMessage, TElBoxComment aResult) {
        String url;

        {
            url = "";
        }
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                {
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "CommendId: " + aCommentID);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "ETag: " + aETag);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Fields: " + aFields);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Text: " + aMessage);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", (aResult == null) ? "Obj: NULL" : ("Obj ID: " + aResult.getID()));
                    }
                }
            }
        }

        url = commentComposeUrl(aCommentID, aFields);

        // Only the message is sent in the body. The comment ID travels in the URL and the ETag
        // with the request.
        TElJsonObject params = new TElJsonObject();
        try {
            params.setStringValue("message", aMessage);

            TElJsonObject[] localScopeVar0_result = new TElJsonObject[1];
            int sc = performPut(url, aETag, params, false, localScopeVar0_result);
            TElJsonObject result = localScopeVar0_result[0];
            // An update succeeds only with 200.
            if (sc != 200)
            {
                TElJsonObject[] localScopeVar0_result0 = new TElJsonObject[1];
                localScopeVar0_result0[0] = result;
                raiseServerError(sc, localScopeVar0_result0);
                result = localScopeVar0_result0[0];
            }
            // The response JSON is released by the inner finally once loaded into aResult. params
            // and url are left to the outer finally.
            if (aResult != null) {
                try {
                	try {
                		aResult.load(result, true);
                	} finally {
                		Object[] localScopeVar0_result1 = new Object[1];
                        localScopeVar0_result1[0] = result;
                        SBUtils.freeAndNil(localScopeVar0_result1);
                        result = (TElJsonObject) localScopeVar0_result1[0];
                	}
                } catch (Throwable exception) {
                    throw exception;
                }
            }

            if (SBDumper.Dumper != null) {
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    if (result != null) {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentUpdate", "Result: " + result.getText());
                    }
                }
            }

            // Without aResult, the caller owns the returned response object.
            return result;

        } finally {
            SBUtils.freeAndNil(new Object[] { params });
            SBUtils.releaseString(new String[] { url });
        }
    }

}
