package obnorix.Cloud;
import support.ArrayHelper;

import java.util.Date;

import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBJSON;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;

/**
 * Storage backend that signs in through an OAuth2 authorization-code flow and exchanges JSON with
 * the service over FHttpClient. Once a token is obtained, requests carry it through the client's
 * OAuth2 password.
 */
public class TElBoxDataStorage extends TElCustomDataStorage {

	/**
	 * An empty access token means "not authorized". startAuthorization does nothing while this
	 * holds a value.
	 */
	protected String FAccessToken = SBStrUtils.EmptyString;
	protected String FRefreshToken;
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	protected TElMemoryStream FHttpOutput;
	protected String FClientID;
	protected String FClientSecret;
	protected String FRedirectURL;
	protected TElOAuth2Client FOAuth;
	protected TElHTTPSClient FHttpClient; // HTTP/S client
	
	//---------------------------------------------------------------------------
	// PerformPut
	//---------------------------------------------------------------------------
	public final int performPut(String Url, String ETag, TElJsonObject RequestBody, boolean AllowEmptyReply, TElJsonObject[] RJson)
	{
		int Result = 0;
		// Cleared first so the caller sees null if the put below throws.
		RJson[0] = null;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Url: ", Url, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("ETag: ", ETag, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			if (RequestBody != null)
			{
				Msg = new String[1];
				ArrayHelper.clearStringSlot(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concatTo("Info: ", RequestBody.getText(), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			}
	
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("AllowEmptyResponse: ", SBUtils.sbBoolToStr(AllowEmptyReply), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
		}
	
		TElMemoryStream RequestBodyStream = new TElMemoryStream();
		try  
		{
			// The body is serialized into memory and rewound to 0, so the stream overload sends it
			// from the first byte.
			RequestBody.write(RequestBodyStream);
			SBStreams.setStreamPosition(RequestBodyStream, 0L);
	        TElJsonObject[] RJson1 = new TElJsonObject[1];
	        // Delegates to the stream overload with the JSON MIME type. Its reply comes back
	        // through a one-slot array.
	        Result = performPut(Url, ETag, RequestBodyStream, SBJSON.CJsonMimeType, AllowEmptyReply, RJson1);
	        RJson[0] = RJson1[0];
		}
		finally
		{
			// Freed in finally so the stream is released even when the put throws.
			Object[] StreamRef = {RequestBodyStream};
			SBUtils.freeAndNil(StreamRef);
			RequestBodyStream = (TElMemoryStream)StreamRef[0];
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg;
			if (RJson[0] != null)
			{
				Msg = new String[1];
				ArrayHelper.clearStringSlot(Msg, 0);
				Msg[0] = "";
				ArrayHelper.concatTo("Response: ", RJson[0].getText(), Msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
			}
	
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Result: ", SBStrUtils.intToStr(Result), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "PerformPut", Msg[0]);
		}
	
		return Result;
	}
	
	//---------------------------------------------------------------------------
	//
	// Public methods
	//
	//---------------------------------------------------------------------------

	// Reports the progress of the data storage operation to the upper level;
	// the handler may abort the operation.
	public final void reportProgress(TSBDataStorageProgressFunc ProgressFunc, TSBDataStorageOperation Operation, long ProcessedSize, long TotalSize)
	{
		// A fresh flag per call, reset to false right before the handler runs. Only a handler that
		// sets it to true aborts.
		TSBBoolean Abort = new TSBBoolean();
		
		TSBDataStorageProgressFunc PF = ProgressFuncCopier.copyProgressFunc(ProgressFunc);
		
		// Without a handler target nothing is reported and the operation cannot be aborted.
		if (PF.method.target != null)
        {
            TSBBoolean.assign(false).fpcDeepCopy(Abort);
            PF.invoke(Operation, ProcessedSize, TotalSize, null, Abort);
            // The abort surfaces as error 129042 thrown to the caller of the data operation.
            if (TSBBoolean.assign(Abort))
                throw new EElBoxDataStorageError(129042, "Operation interrupted by user");
        }
	}
	
	public final void restoreObject(TElBoxDataStorageObject TargetObject)
	{
		restoreObject(TargetObject, null, SBStrUtils.EmptyString);
	}
	
	/**
	 * Returns an empty string when already authorized or when a stored refresh token yields new
	 * tokens. Otherwise it returns the authorization URL the user must open.
	 */
	public final String startAuthorization()
	{
		try
		{
			String Result = SBStrUtils.EmptyString;
			byte[] RespBody;
			RespBody = new byte[0];
		
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "StartAuthorization", "Starting authorization");
		
			Result = SBStrUtils.EmptyString;
			// Any OAuth client left from an earlier attempt is dropped, so each call starts a new
			// flow.
			Object[] OAuthRef = {FOAuth};
			SBUtils.freeAndNil(OAuthRef);
			FOAuth = (TElOAuth2Client)OAuthRef[0];
		
			if (SBStrUtils.stringIsEmpty(FAccessToken))
			{
				closeSession();
				checkTransport();
		
				// OAuth2 is switched off and the password cleared, so the token request carries no
				// stale token.
				FHttpClient.setUseOAuth2(false);
				FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
		
				FHttpClient.setMaxRedirections(3);
				FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
				FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		
				FOAuth = new TElOAuth2Client();
				FOAuth.setAuthURL("https://www.box.com/api/oauth2/authorize");
				FOAuth.setClientID(FClientID);
				FOAuth.setClientSecret(FClientSecret);
				FOAuth.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
				FOAuth.setRedirectURL(FRedirectURL);
				FOAuth.setTokenURL("https://www.box.com/api/oauth2/token");
				FOAuth.setUseURLParams(false);
		
				// A stored refresh token is tried first, without user interaction.
				if (!SBStrUtils.stringIsEmpty(FRefreshToken))
				{
					FOAuth.setRefreshToken(FRefreshToken);
					boolean Authorized = false;
		
					TElOAuth2Request Req = FOAuth.refresh();
					try  
					{
						// The request's headers apply only to this post. They are cleared in
						// finally so later requests do not inherit them.
						FHttpClient.getRequestParameters().getCustomHeaders().assign(Req.getHeader());
						// Emptied before the post so the stream holds only this reply.
						SBStreams.streamClear(FHttpOutput);
						try  
                        {
						  FHttpClient.post(Req.getURL(), Req.getBody());
                        }
                        finally 
                        {
						  FHttpClient.getRequestParameters().getCustomHeaders().clear();
                        }
						// The buffer is sized to the reply length, for example 512 bytes for a
						// 512-byte reply. Then it is filled from position 0, and the stream is
						// emptied again.
						RespBody = (byte[])ArrayHelper.resizeArray(RespBody, new byte[(int)SBStreams.streamSize(FHttpOutput)], false, true);
						if ((RespBody != null) && (RespBody.length > 0))
						{
							FHttpOutput.setPosition(0L);
                            byte[][] RespBody1 = new byte[1][];
                            ArrayHelper.clearBytesSlot(RespBody1, 0);
                            RespBody1[0] = RespBody;
                            SBStreams.streamRead(FHttpOutput, RespBody1, 0, (RespBody != null) ? RespBody.length : 0);
                            RespBody = RespBody1[0];
							SBStreams.streamClear(FHttpOutput);
						}
						
						try
						{
							Object[] ReqRef = {Req};
							SBUtils.freeAndNil(ReqRef);
							Req = (TElOAuth2Request)ReqRef[0];
							// A non-null result is a follow-up request. In that case Authorized
							// stays false and the code falls through to the interactive start
							// below.
							Req = FOAuth.process(FHttpClient.getResponseHeaders(), RespBody);
							// no follow-up request means the tokens have been received
							if (Req == null)
							{
								FAccessToken = FOAuth.getAccessToken();
								FAccessTokenExpiresAt = FOAuth.getExpiresAt();
								// The server may omit a new refresh token. The old one is then
								// kept.
								if (!SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken()))
									FRefreshToken = FOAuth.getRefreshToken();
								// From here on, requests authenticate with the new access token.
								FHttpClient.getRequestParameters().setPassword(FAccessToken);
								FHttpClient.setUseOAuth2(true);
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								Object[] ClientRef = {FOAuth};
								SBUtils.freeAndNil(ClientRef);
								FOAuth = (TElOAuth2Client)ClientRef[0];
								Authorized = true;
							}
						}
						catch (EElOAuth2ServerError ES2)
						{
							// A rejected refresh token is discarded so the flow falls back to
							// interactive authorization. Any other server error propagates.
							if (ES2.getError().equals("invalid_grant"))
							{
								String[] TokenRef = new String[1];
								ArrayHelper.clearStringSlot(TokenRef, 0);
								TokenRef[0] = FRefreshToken;
								SBUtils.releaseString(TokenRef);
								FRefreshToken = TokenRef[0];
							}
							else
								throw ES2;
						}
					}
					finally
					{
						Object[] ReqRef = {Req};
						SBUtils.freeAndNil(ReqRef);
						Req = (TElOAuth2Request)ReqRef[0];
					}
		
					if (Authorized)
						return Result;
				}
		
				// The redirect URL is needed only for the interactive flow. It is checked after
				// the refresh attempt, so a refresh works without it.
				if (SBStrUtils.stringIsEmpty(FRedirectURL))
					throw new EElBoxDataStorageError(129030, "Redirect URL must not be empty");
		
				TElOAuth2Request Req = FOAuth.start();
				try  
				{
					Result = Req.getURL();
				}
				finally
				{
					Object[] ReqRef = {Req};
					SBUtils.freeAndNil(ReqRef);
					Req = (TElOAuth2Request)ReqRef[0];
				}
		
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					String[] Msg = new String[1];
					ArrayHelper.clearStringSlot(Msg, 0);
					Msg[0] = "";
					ArrayHelper.concatTo("Result: ", Result, Msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "StartAuthorization", Msg[0]);
				}
			}
		
			return Result;
		}
		catch (Throwable Thrown)
		{
			// Checked and unchecked throwables leave through rethrow$.
			throw rethrow$(Thrown);
		}
	}
	
	//---------------------------------------------------------------------------
	// CollaborationList
	//---------------------------------------------------------------------------
	public final TElJsonObject collaborationList(String FolderId, String FieldsList)
	{
		TElJsonObject Result = null;
		TElJsonObject Reply = null;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("FolderId: ", FolderId, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", Msg[0]);
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Fields: ", FieldsList, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", Msg[0]);
		}
	
		Result = null;
	
		// Lists the folder's collaborations. An empty ETag and disallowing an empty reply mean a
		// 200 reply carries a JSON body.
		String RequestUrl = folderComposeUrl(FolderId, "/collaborations", FieldsList);
		int ResCode = 0;
        TElJsonObject[] Reply1 = new TElJsonObject[1];
        ResCode = performGet(RequestUrl, SBStrUtils.EmptyString, false, Reply1);
        Reply = Reply1[0];
		// Any status other than 200 goes to raiseServerError together with the reply. If that call
		// returns, the reply in the slot is what gets returned.
		if (ResCode != 200)
        {
            TElJsonObject[] Reply2 = new TElJsonObject[1];
            Reply2[0] = Reply;
            raiseServerError(ResCode, Reply2);
            Reply = Reply2[0];
        }
	
		String[] UrlRef = new String[1];
		ArrayHelper.clearStringSlot(UrlRef, 0);
		UrlRef[0] = RequestUrl;
		SBUtils.releaseString(UrlRef);
		Result = Reply;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Result: ", Result.getText(), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", Msg[0]);
		}
	
		return Result;
	}
	
	//---------------------------------------------------------------------------
	// CommentList
	//---------------------------------------------------------------------------
	public final TElJsonObject commentList(String FileId, String FieldsList)
	{
		TElJsonObject Result = null;
		TElJsonObject Reply = null;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("FileId: ", FileId, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", Msg[0]);
			Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Fields: ", FieldsList, Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", Msg[0]);
		}
	
		Result = null;
	
		// Lists the file's comments. Status handling matches collaborationList.
		String RequestUrl = fileComposeUrl(FileId, "/comments", FieldsList, false);
		int ResCode = 0;
        TElJsonObject[] Reply1 = new TElJsonObject[1];
        ResCode = performGet(RequestUrl, SBStrUtils.EmptyString, false, Reply1);
        Reply = Reply1[0];
		if (ResCode != 200)
        {
            TElJsonObject[] Reply2 = new TElJsonObject[1];
            Reply2[0] = Reply;
            raiseServerError(ResCode, Reply2);
            Reply = Reply2[0];
        }
	
		String[] UrlRef = new String[1];
		ArrayHelper.clearStringSlot(UrlRef, 0);
		UrlRef[0] = RequestUrl;
		SBUtils.releaseString(UrlRef);
		Result = Reply;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Result != null))
		{
			String[] Msg = new String[1];
			ArrayHelper.clearStringSlot(Msg, 0);
			Msg[0] = "";
			ArrayHelper.concatTo("Result: ", Result.getText(), Msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CommentList", Msg[0]);
		}
	
		return Result;
	}

}
