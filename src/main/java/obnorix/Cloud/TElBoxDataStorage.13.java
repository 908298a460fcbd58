package obnorix.Cloud;
import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Data storage for the Box service. Each object call builds a file or folder URL, issues one HTTP
 * request, and accepts exactly one success status. Any other status is passed to raiseServerError.
 */
public class TElBoxDataStorage extends TElCustomDataStorage
{
	/**
	 * Holds the HTTP response body. parseServerResponse reads it from position 0 and empties it
	 * afterwards.
	 */
	protected TElMemoryStream FHttpOutput;
	
	/**
	 * Fetches a file or folder, optionally from the trash. When obj is given, the response is
	 * loaded into it.
	 */
	public final TElJsonObject objectGet(String objectId, String etag, String fields, boolean isFolder, boolean trashed, TElBoxDataStorageObject obj) 
	{
	    TElDumper dumper = SBDumper.Dumper;
	    // The debug logging runs only when a dumper is installed and its level ordinal is
	    // non-zero. It has no effect on the request itself.
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("ETag: ", etag, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("Fields: ", fields, tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg3[0]);
	        TElDumper dumper9 = SBDumper.Dumper;
	        String logSession4 = getInternalObjectID();
	        String[] tempRef_Msg4 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg4, 0);
	        tempRef_Msg4[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg4);
	        dumper9.writeString(TSBDumperDetailLevel.ddlDebug, logSession4, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg4[0]);
	        TElDumper dumper11 = SBDumper.Dumper;
	        String logSession5 = getInternalObjectID();
	        String[] tempRef_Msg5 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg5, 0);
	        tempRef_Msg5[0] = "";
	        ArrayHelper.concatInto("Trashed: ", SBUtils.sbBoolToStr(trashed), tempRef_Msg5);
	        dumper11.writeString(TSBDumperDetailLevel.ddlDebug, logSession5, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", tempRef_Msg5[0]);
	        if (obj == null)
	        {
	            TElDumper dumper13 = SBDumper.Dumper;
	            String logSession6 = getInternalObjectID();
	            dumper13.writeString(TSBDumperDetailLevel.ddlDebug, logSession6, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectGet", "Obj: NULL");
	        }
	    }
	    String localUrl;
	    // For a trashed item, "/trash" is appended to the item URL, which addresses its trashed
	    // copy instead of the live one.
	    if (!trashed) localUrl = SBStrUtils.EmptyString;
		else
			localUrl = "/trash";
	    if (!isFolder) 
		{
	        localUrl = fileComposeUrl(objectId, localUrl, fields, false);
		}
	    else
		{
	        localUrl = folderComposeUrl(objectId, localUrl, fields);
		}
	    TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	    int errorCode = performGet(localUrl, etag, false, tempRef_Result);
	    TElJsonObject result = tempRef_Result[0];
	    // Only 200 counts as success. The parsed error body, if any, is handed to raiseServerError
	    // by reference.
	    if (errorCode != 200) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    TElDumper dumper15 = SBDumper.Dumper;
	    if (dumper15 != null && dumper15.getLevel().fpcOrdinal() != 0)
	    {
	        if (result != null)
	        {
	            TElDumper dumper17 = SBDumper.Dumper;
	            String logSession7 = getInternalObjectID();
	            String[] tempRef_Msg6 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg6, 0);
	            tempRef_Msg6[0] = "";
	            ArrayHelper.concatInto("Result: ", result.getText(), tempRef_Msg6);
	            dumper17.writeString(TSBDumperDetailLevel.ddlDebug, logSession7, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectGet", tempRef_Msg6[0]);
	        }
	    }
	    // Once loaded into obj, the response object is released and null is returned
	    if (obj != null) 
		{
	        try 
			{
	            // The second argument is true only when specific fields were requested. A call
	            // with empty fields therefore loads the response in the other mode.
	            obj.load(result, !SBStrUtils.stringIsEmpty(fields));
	        }
	        finally 
			{
	            Object[] tempRef_result = new Object[1];
	            tempRef_result[0] = result;
	            SBUtils.freeAndNil(tempRef_result);
	            result = (TElJsonObject) tempRef_result[0];
	        }
		}
	    return result;
	}
	
	/**
	 * Permanently removes an item that is already in the trash. The etag is forwarded to
	 * performDelete.
	 */
	public final void objectPurge(String objectId, String etag, boolean isFolder)
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectPurge", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("ETag: ", etag, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectPurge", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectPurge", tempRef_Msg3[0]);
	    }
	    String localUrl = SBStrUtils.EmptyString;
	    // Purge passes "/trash" as the URL suffix and the empty localUrl as the fields argument,
	    // so the request targets the trashed copy and asks for no fields. This argument order
	    // differs from the other methods and must stay this way.
	    if (!isFolder) localUrl = fileComposeUrl(objectId, "/trash", localUrl, false);
		else
			localUrl = folderComposeUrl(objectId, "/trash", localUrl);
	    TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	    int errorCode = performDelete(localUrl, etag, true, tempRef_Result);
	    TElJsonObject result = tempRef_Result[0];
	    // A purge counts as successful only on 204. A 200 goes to raiseServerError.
	    if (errorCode != 204) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    // The response of a purge is never returned. It is freed whether the status was 204 or
	    // not.
	    Object[] tempRef_Result2 = new Object[1];
	    tempRef_Result2[0] = result;
	    SBUtils.freeAndNil(tempRef_Result2);
	    result = (TElJsonObject) tempRef_Result2[0];
	}
	
	/**
	 * Restores a trashed file or folder, optionally under a new name or parent. The parent is
	 * given by id.
	 */
	public final TElJsonObject objectRestore(String objectId, String newParentId, String newName, boolean isFolder, 
			TElBoxDataStorageObject obj)
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("NewParentId: ", newParentId, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("NewName: ", newName, tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg3[0]);
	        TElDumper dumper9 = SBDumper.Dumper;
	        String logSession4 = getInternalObjectID();
	        String[] tempRef_Msg4 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg4, 0);
	        tempRef_Msg4[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg4);
	        dumper9.writeString(TSBDumperDetailLevel.ddlDebug, logSession4, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg4[0]);
	        if (obj == null)
	        {
	            TElDumper dumper11 = SBDumper.Dumper;
	            String logSession5 = getInternalObjectID();
	            dumper11.writeString(TSBDumperDetailLevel.ddlDebug, logSession5, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", "Obj: NULL");
	        }
	    }
	    String localUrl = SBStrUtils.EmptyString;
	    // A fixed, full attribute list is requested so the restored object can be loaded with its
	    // second argument set to true below.
	    String fields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";
	    if (!isFolder) localUrl = fileComposeUrl(objectId, localUrl, fields, false);
		else
			localUrl = folderComposeUrl(objectId, localUrl, fields);
	    TElJsonObject data = null;
	    // A body is sent only when the item is renamed or moved. With both values empty, data
	    // stays null and the POST carries no body.
	    if (!SBStrUtils.stringIsEmpty(newParentId) || !SBStrUtils.stringIsEmpty(newName)) 
		{
	        data = new TElJsonObject();
	        if (!SBStrUtils.stringIsEmpty(newName)) 
			{
	            data.setStringValue("name", newName);
			}
	        if (!SBStrUtils.stringIsEmpty(newParentId)) 
			{
	            // The new parent is sent nested as {"parent":{"id":...}}, not as a flat field.
	            data.setValue("parent", new TElJsonObject());
	            (((TElJsonObject)data.getValue("parent"))).setStringValue("id", newParentId);
			}
		}
	    int errorCode;
	    TElJsonObject result;
	    try 
		{
	        TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	        errorCode = performPost(localUrl, SBStrUtils.EmptyString, data, false, tempRef_Result);
	        result = tempRef_Result[0];
	    }
	    finally 
		{
	        String[] tempRef_LocalUrl = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_LocalUrl, 0);
	        tempRef_LocalUrl[0] = localUrl;
	        SBUtils.releaseString(tempRef_LocalUrl);
	        Object[] tempRef_data = new Object[1];
	        tempRef_data[0] = data;
	        SBUtils.freeAndNil(tempRef_data);
	        data = (TElJsonObject) tempRef_data[0];
		}
	    // A restore counts as successful only on 201. Any other code, including 200, goes to
	    // raiseServerError along with whatever response was parsed.
	    if (errorCode != 201) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    TElDumper dumper13 = SBDumper.Dumper;
	    if (dumper13 != null && dumper13.getLevel().fpcOrdinal() != 0)
	    {
	        if (result != null) 
			{
	            TElDumper dumper15 = SBDumper.Dumper;
	            String logSession6 = getInternalObjectID();
	            String[] tempRef_Msg5 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg5, 0);
	            tempRef_Msg5[0] = "";
	            ArrayHelper.concatInto("Result: ", result.getText(), tempRef_Msg5);
	            dumper15.writeString(TSBDumperDetailLevel.ddlDebug, logSession6, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectRestore", tempRef_Msg5[0]);
	        }
	    }
	    // The response object is kept and returned; it is only released when loading fails
	    if (obj != null) 
		{
	        try 
			{
	            obj.load(result, true);
	        }
	        catch (Throwable e) 
			{
	            Object[] tempRef_result = new Object[1];
	            tempRef_result[0] = result;
	            SBUtils.freeAndNil(tempRef_result);
	            throw e;
	        }
		}
	    return result;
	}
	
	/**
	 * Sends data as a PUT to the file or folder URL. fields selects which attributes the server
	 * returns.
	 */
	public final TElJsonObject objectUpdate(String objectId, String etag, String fields, boolean isFolder, 
			TElJsonObject data, TElBoxDataStorageObject obj)
	{
	    TElDumper dumper = SBDumper.Dumper;
	    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
	    {
	        TElDumper dumper3 = SBDumper.Dumper;
	        String logSession = getInternalObjectID();
	        String[] tempRef_Msg = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	        tempRef_Msg[0] = "";
	        ArrayHelper.concatInto("ObjectId: ", objectId, tempRef_Msg);
	        dumper3.writeString(TSBDumperDetailLevel.ddlDebug, logSession, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg[0]);
	        TElDumper dumper5 = SBDumper.Dumper;
	        String logSession2 = getInternalObjectID();
	        String[] tempRef_Msg2 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg2, 0);
	        tempRef_Msg2[0] = "";
	        ArrayHelper.concatInto("ETag: ", etag, tempRef_Msg2);
	        dumper5.writeString(TSBDumperDetailLevel.ddlDebug, logSession2, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg2[0]);
	        TElDumper dumper7 = SBDumper.Dumper;
	        String logSession3 = getInternalObjectID();
	        String[] tempRef_Msg3 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg3, 0);
	        tempRef_Msg3[0] = "";
	        ArrayHelper.concatInto("Fields: ", fields, tempRef_Msg3);
	        dumper7.writeString(TSBDumperDetailLevel.ddlDebug, logSession3, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg3[0]);
	        TElDumper dumper9 = SBDumper.Dumper;
	        String logSession4 = getInternalObjectID();
	        String[] tempRef_Msg4 = new String[1];
	        ArrayHelper.prepareStringSlot(tempRef_Msg4, 0);
	        tempRef_Msg4[0] = "";
	        ArrayHelper.concatInto("ObjectIsFolder: ", SBUtils.sbBoolToStr(isFolder), tempRef_Msg4);
	        dumper9.writeString(TSBDumperDetailLevel.ddlDebug, logSession4, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg4[0]);
	        if (data != null) 
			{
	            TElDumper dumper11 = SBDumper.Dumper;
	            String logSession5 = getInternalObjectID();
	            String[] tempRef_Msg5 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg5, 0);
	            tempRef_Msg5[0] = "";
	            ArrayHelper.concatInto("Data: ", data.getText(), tempRef_Msg5);
	            dumper11.writeString(TSBDumperDetailLevel.ddlDebug, logSession5, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", tempRef_Msg5[0]);
			}
	        if (obj == null)
	        {
	            TElDumper dumper13 = SBDumper.Dumper;
	            String logSession6 = getInternalObjectID();
	            dumper13.writeString(TSBDumperDetailLevel.ddlDebug, logSession6, "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"ObjectUpdate", "Obj: NULL");
	        }
	    }
	    String localUrl = SBStrUtils.EmptyString;
	    if (!isFolder) localUrl = fileComposeUrl(objectId, localUrl, fields, false);
		else
			localUrl = folderComposeUrl(objectId, localUrl, fields);
	    TElJsonObject[] tempRef_Result = new TElJsonObject[1];
	    int errorCode = performPut(localUrl, etag, data, false, tempRef_Result);
	    TElJsonObject result = tempRef_Result[0];
	    // Only 200 counts as success. The etag passed to performPut is the object's etag.
	    if (errorCode != 200) 
		{
	        TElJsonObject[] tempRef_Result2 = new TElJsonObject[1];
	        tempRef_Result2[0] = result;
	        raiseServerError(errorCode, tempRef_Result2);
	        result = tempRef_Result2[0];
		}
	    // localUrl is released only after a successful status check. data is never freed here,
	    // because it stays owned by the caller.
	    String[] tempRef_LocalUrl = new String[1];
	    ArrayHelper.prepareStringSlot(tempRef_LocalUrl, 0);
	    tempRef_LocalUrl[0] = localUrl;
	    SBUtils.releaseString(tempRef_LocalUrl);
	    TElDumper dumper15 = SBDumper.Dumper;
	    if (dumper15 != null && dumper15.getLevel().fpcOrdinal() != 0)
	    {
	        if (result != null)
	        {
	            TElDumper dumper17 = SBDumper.Dumper;
	            String logSession7 = getInternalObjectID();
	            String[] tempRef_Msg6 = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg6, 0);
	            tempRef_Msg6[0] = "";
	            ArrayHelper.concatInto("Result: ", result.getText(), tempRef_Msg6);
	            dumper17.writeString(TSBDumperDetailLevel.ddlDebug, logSession7, "Cloud", "SBBoxDataStorage", 
				"TElBoxDataStorage", "ObjectUpdate", tempRef_Msg6[0]);
	        }
	    }
	    // Once loaded into obj, the response object is released and null is returned
	    if (obj != null) 
		{
	        try 
			{
	            obj.load(result, true);
	        }
	        finally 
			{
	            Object[] tempRef_result = new Object[1];
	            tempRef_result[0] = result;
	            SBUtils.freeAndNil(tempRef_result);
	            result = (TElJsonObject) tempRef_result[0];
	        }
		}
	    return result;
	}
	
	/**
	 * Reads the whole response body from FHttpOutput and parses it as JSON. The caller owns the
	 * returned object. Every failure is raised as EElBoxDataStorageError with code 129069.
	 */
	public final TElJsonObject parseServerResponse() 
	{
	    TElJsonObject json;
	    byte[] response = new byte[0];
	    // An empty body is rejected before any buffer is allocated. It shares error code 129069
	    // with a malformed body.
	    if (SBStreams.streamSize(FHttpOutput) == 0L) 
		{
	        throw new EElBoxDataStorageError(129069, "Empty server response received");
		}
	    response =  (byte[])ArrayHelper.resizeArray(response, new byte[(int)SBStreams.streamSize(FHttpOutput)], false, true);
	    TElJsonEntity entity;
	    try 
		{
	        // The stream position is reset because writing the response leaves it at the end.
	        // Reading from there would fill nothing.
	        FHttpOutput.setPosition(0L);
	        byte[][] tempRef_Response = new byte[1][];
	        ArrayHelper.prepareArraySlot(tempRef_Response, 0);
	        tempRef_Response[0] = response;
	        SBStreams.streamRead(FHttpOutput, tempRef_Response, 0, (response != null)?(response.length):0);
	        response =  tempRef_Response[0];
	        // The stream is cleared right after copying, so the next request starts with an empty
	        // buffer even if parsing fails.
	        SBStreams.streamClear(FHttpOutput);
	        try 
			{
	            entity = TElJsonEntity.read(response);
	        } 
			catch (Exception E) 
			{
	            // If the default handler claims the exception, the original is rethrown unchanged.
	            // Otherwise it is wrapped with the parser's message under code 129069.
	            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) throw E;
	            String[] tempRef_Msg = new String[1];
	            ArrayHelper.prepareStringSlot(tempRef_Msg, 0);
	            tempRef_Msg[0] = "";
	            ArrayHelper.concatInto("Invalid server response received\r\n", E.getMessage(), tempRef_Msg);
	            String msg = tempRef_Msg[0];
	            throw new EElBoxDataStorageError(129069, msg);
	        }
	    }
	    finally 
		{
	        // The raw byte buffer is released on every path, including parse failure.
	        byte[][] tempRef_Response2 = new byte[1][];
	        ArrayHelper.prepareArraySlot(tempRef_Response2, 0);
	        tempRef_Response2[0] = response;
	        SBUtils.releaseArray(tempRef_Response2);
	    }
	    // Valid JSON that is not an object, such as an array or a bare value, is freed and
	    // rejected. Callers can rely on getting a TElJsonObject or an exception.
	    if ((entity != null) && (entity instanceof TElJsonObject))
		{
	        json = (TElJsonObject) entity;
		}
	    else
		{
	        TElJsonEntity[] tempRef_entity = new TElJsonEntity[1];
	        tempRef_entity[0] = entity;
	        SBUtils.freeAndNil(tempRef_entity);
	        entity = tempRef_entity[0];
	        throw new EElBoxDataStorageError(129069, "Invalid server response received");
		}
	    return json;
	}
	
}
