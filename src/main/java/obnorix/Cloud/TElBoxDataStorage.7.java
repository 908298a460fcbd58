package obnorix.Cloud;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

// Data storage backed by the Box cloud service.
public class TElBoxDataStorage extends TElCustomDataStorage {

	/**
	 * Empty until a session obtains a token. closeSession resets it together with
	 * FAccessTokenExpiresAt.
	 */
	protected String FAccessToken = SBStrUtils.EmptyString;
	
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	
	protected TElHTTPSClient FHttpClient;
	
	/**
	 * Created only by checkTransport and only when the client has no output stream of its own. It
	 * is freed by closeSession.
	 */
	protected TElMemoryStream FHttpOutput;
	/**
	 * Owned by this storage and freed and set to null by closeSession.
	 */
	protected TElOAuth2Client FOAuth;
	
	
	//	Retrieves a trashed file by its file ID.
	//	Params: FileId - File ID.
	//	Returns:        The file instance, or null.
	public final TElBoxFile acquireTrashedFile(String FileId)
	{
		// This list names the file attributes requested from the server. Any attribute left out
		// here is not filled in on the returned TElBoxFile.
		final String cAcquireFields = "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count";
		
		TElBoxFile Result = null;
		TElBoxAcquireParams Params = null;
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "ID: "+ (FileId));
		
		// Params is owned here and freed in the finally block whether or not dsAcquireObject
		// throws. The fourth argument is false here and true in acquireTrashedFolder.
		Params = new TElBoxAcquireParams(FileId, SBStrUtils.EmptyString, cAcquireFields, false, true);
		try
		{
			Result = (TElBoxFile) (dsAcquireObject(Params));
		}
		finally
		{
			Object[] aux = new Object[1];
			aux[0] = Params;
			SBUtils.freeAndNil(aux);
			Params = (TElBoxAcquireParams)aux[0];
		}

		// The dumper is read again after the request, so result logging follows its current state
		// rather than the state seen at entry.
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			if (Result ==	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result: NULL");
			else
			{
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result ID: "+ (Result.getID()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result ETag: "+ (Result.getETag()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFile", "Result Description: "+ (Result.getDescription()));
			}
		}
		
		return Result;
	}

	//	Retrieves a trashed folder by its folder ID.
	//	Returns:        The folder instance, or null.
	public final TElBoxFolder acquireTrashedFolder(String FolderId)
	{
		// Folder attributes differ from the file list, for example folder_upload_email, sync_state
		// and has_collaborations instead of sha1 and version_number.
		final String cAcquireFields = "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations";

		TElBoxFolder Result = null;
		TElBoxAcquireParams Params = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "ID: "+ (FolderId));

		// As in acquireTrashedFile, Params is freed in the finally block even if dsAcquireObject
		// throws.
		Params = new TElBoxAcquireParams(FolderId, SBStrUtils.EmptyString, cAcquireFields, true, true);
		try
		{
			Result = (TElBoxFolder) (dsAcquireObject(Params));
		}
		finally
		{
			Object[] aux = new Object[1];
			aux[0] = Params;
			SBUtils.freeAndNil(aux);
			Params = (TElBoxAcquireParams)aux[0];
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Result ==	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result: NULL");
			else
			{
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result ID: "+ (Result.getID()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result ETag: "+ (Result.getETag()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "AcquireTrashedFolder", "Result Description: "+ (Result.getDescription()));
			}
		}

		return Result;
	}

	/**
	 * Must be called before a request. It throws EElBoxDataStorageError 129039 when no HTTP client
	 * is assigned.
	 */
	public final void checkTransport()
	{
		if (FHttpClient ==	null)
			throw new EElBoxDataStorageError(129039, "The property TElBoxDataStorage.HTTPClient does not point to a transport component");
	
		// A stream the caller set on the client is left in place. Only when none is set is
		// FHttpOutput created once, reused on later calls and attached.
		if (FHttpClient.getOutputStream() ==	null)
		{
			if (FHttpOutput ==	null)
				FHttpOutput = new TElMemoryStream();
			FHttpClient.setOutputStream(FHttpOutput);
		}
	}

	public final void closeSession()
	{
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CloseSession", "Closing session");

		if (FHttpClient !=	null)
		{
			// The output stream is detached before FHttpOutput is freed below, so the client never
			// holds a stream that has already been released.
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] aux = new Object[1];
		aux[0] = FOAuth;
		SBUtils.freeAndNil(aux);
		FOAuth = (TElOAuth2Client)aux[0];
		Object[] aux1 = new Object[1];
		aux1[0] = FHttpOutput;
		SBUtils.freeAndNil(aux1);
		FHttpOutput = (TElMemoryStream)aux1[0];
		// Token and expiry are cleared together, so a later request cannot reuse a token from a
		// closed session.
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	/**
	 * Builds a collaborations URL that always ends in '?' or '&', so callers can append more
	 * parameters directly. An empty CollaborationId addresses the whole collection.
	 */
	public final String collaborationComposeUrl(String CollaborationId, String Fields)
	{
		StringBuilder S = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", "CollaborationId: "+ (CollaborationId));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", "Fields: "+ (Fields));
		}

		// The base URL is fixed. Only the optional id path segment and the fields parameter vary.
		S = new StringBuilder("https://api.box.com/2.0/collaborations");
		if (!SBStrUtils.stringIsEmpty(CollaborationId))
		{
			S.append('/');
			S.append(CollaborationId);
		}
		// The query part is always opened; each parameter is followed by '&'
		S.append('?');
		if (!SBStrUtils.stringIsEmpty(Fields))
		{
			S.append("fields=");
			S.append(SBEncoding.urlEncode(Fields));
			S.append('&');
		}
		Object[] aux = new Object[1];
		aux[0] = S;
		// The text is taken from the builder before the builder is freed.
		String result = S.toString();
		SBUtils.freeAndNil(aux);
		S = (StringBuilder)aux[0];
		
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationComposeUrl", "Result: "+ (result));

		return result;
	}

	//	Creates a new collaboration.
	//	Params:
	//	Props - An instance of the JSON object that contains properties for the new collaboration.
	//	Notify        - Determines if the specified collaborators will get notified of their invitations.
	//	Fields        - A comma-separated list of attributes to include in the response.
	//	Returns:        The collaboration object as returned by the server.
	//	Any answer other than 201 is passed to raiseServerError.
	public final TElJsonObject collaborationCreate(TElJsonObject Props, boolean Notify, String Fields)
	{
		TElJsonObject Result = null;
		String Url = SBStrUtils.EmptyString;
		StringBuilder S = null;
		String Content = SBStrUtils.EmptyString;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			if (Props != null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Props: "+ (Props.getText()));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Notify: "+ (SBUtils.sbBoolToStr(Notify)));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Fields: "+ (Fields));
		}

		Url = collaborationComposeUrl(SBStrUtils.EmptyString, Fields);
		S = new StringBuilder(Url);
		S.append("notify=");
		if (!Notify)
			S.append("false");
		else
			S.append("true");
		Object[] aux = new Object[1];
		aux[0] = S;
		String result = S.toString();
		SBUtils.freeAndNil(aux);
		S = (StringBuilder)aux[0];
		
		Url = result; 
		Content = SBStrUtils.EmptyString;
		TElJsonObject[] aux1 = new TElJsonObject[1];
		int res = performPost(Url, Content, Props, false, aux1);
		Result = aux1[0];
		// raiseServerError gets the answer through a one-slot array and may replace it. Whatever
		// it leaves in the slot becomes the returned object.
		if (res !=	201)
		{
			TElJsonObject[] aux2 = new TElJsonObject[1];
			aux2[0] = Result;
			raiseServerError(res, aux2);
			Result = aux2[0];
		}

		String[] aux3 = new String[1];
		aux3[0] = Url;
		SBUtils.releaseString(aux3);
		
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			if (Result !=	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Result: "+ (Result.getText()));

		return Result;
	}

	//	This method deletes a single collaboration.
	//	Params:
	//	CollaborationId - The identifier of the collaboration that will be deleted.
	//	ETag            - ETag of the destination collaboration.
	//	Any answer other than 204 is passed to raiseServerError.
	public final void collaborationDelete(String CollaborationId, String ETag)
	{
		String Url = SBStrUtils.EmptyString;
		TElJsonObject Answer = null;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "CollaborationId: "+ (CollaborationId));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "ETag: "+ (ETag));
		}

		Url = collaborationComposeUrl(CollaborationId, SBStrUtils.EmptyString);
		TElJsonObject[] aux1 = new TElJsonObject[1];
		// ETag is handed to performDelete along with the URL. A mismatch surfaces only as a status
		// other than 204.
		int res = performDelete(Url, ETag, true, aux1);
		Answer = aux1[0];
		if (res !=	204)
		{
			TElJsonObject[] aux2 = new TElJsonObject[1];
			aux2[0] = Answer;
			raiseServerError(res, aux2);
			Answer = aux2[0];
		}
		String[] aux3 = new String[1];
		aux3[0] = Url;
		SBUtils.releaseString(aux3);
		// The answer carries no data the caller needs, so it is freed on every path that reaches
		// this point.
		Object[] aux = new Object[1];
		aux[0] = Answer;
		SBUtils.freeAndNil(aux);
		Answer = (TElJsonObject)aux[0];
	}

	//	Retrieves a collaboration as a JSON object.
	//	Params:
	//	CollaborationId - The identifier of the collaboration that you want data about.
	//	ETag            - Etag of the requested collaboration.
	//	Fields        - A comma separated list of fields to return in the response.
	//	Obj             - Optional collaboration to be loaded from the answer.
	//	Returns:        The JSON object when Obj is null; when Obj is given, the answer is freed after loading and null is returned.
	//	Any answer other than 200 is passed to raiseServerError.
	public final TElJsonObject collaborationGet(String CollaborationId, String ETag, String Fields, TElBoxCollaboration Obj)
	{
		TElJsonObject Result = null;
		String Url = SBStrUtils.EmptyString;

		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "CollaborationId: "+ (CollaborationId));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "ETag: "+ (ETag));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Fields: "+ (Fields));
			if (Obj ==	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj: NULL");
			else
			{
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj ID: "+ (Obj.getID()));
			}
		}

		Url = collaborationComposeUrl(CollaborationId, Fields);
		String content = SBStrUtils.EmptyString;
		TElJsonObject[] aux1 = new TElJsonObject[1];
		int res = performGet(Url, content, false, aux1);
		Result = aux1[0];
		if (res !=	200)
		{
			TElJsonObject[] aux2 = new TElJsonObject[1];
			aux2[0] = Result;
			raiseServerError(res, aux2);
			Result = aux2[0];
		}
		String[] aux3 = new String[1];
		aux3[0] = Url;
		SBUtils.releaseString(aux3);
		if (Obj !=	null)
		{
			// The finally block frees the answer even when load throws, so the JSON object is
			// never leaked.
			try 
			{
				Obj.load(Result, true);
			}
			finally 
			{
				Object[] aux = new Object[1];
				aux[0] = Result;
				SBUtils.freeAndNil(aux);
				Result = (TElJsonObject)aux[0];
			}
		}

		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			if (Result !=	null)
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Result: "+ (Result.getText()));

		return Result;
	}
}
