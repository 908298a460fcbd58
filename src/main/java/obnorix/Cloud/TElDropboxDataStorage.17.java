package obnorix.Cloud;

import support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElDropboxDataStorage extends TElCustomDataStorage 
{
	protected String FMetadataDirName;
	protected String FMetadataExtension;
	protected TSBDropboxMetadataLocation FMetadataLocation;
	protected TElOAuth2Client FOAuth;
	protected String FAccessToken;
	protected Date FAccessTokenExpiresAt;
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected boolean FHideMetadataObjects;
	
	public final void combineObjectsWithMetadata(TElDataStorageObjectList objects, TElDataStorageObjectList metadataObjects)  {
		// In passthrough or embedded mode, or with no metadata listing, existing FSecured flags
		// are left untouched.
		if ( !( FPassthroughMode || FEmbeddedMetadataMode ) )
		{
			if ( metadataObjects != null )
			{
				ArrayList lst = new ArrayList();
				try
				{
					if ( FMetadataLocation.fpcOrdinal() == 0 )
					{
						int i = 0;
						while ( i < objects.getCount() )
						{
							// In location 0, metadata files sit in the same folder as the data
							// files. They are therefore gathered from objects rather than from
							// metadataObjects.
							if ( ( objects.getObject(i) instanceof TElDropboxDataStorageFile ) && ((TElDropboxDataStorageFile) objects.getObject(i)).isMetadataObject() )
							{
								lst.add_2(objects.getObject(i));
								// hideInList takes the object out of the list, so the index is not advanced
								if ( FHideMetadataObjects )
								{
									((TElDropboxDataStorageFile) objects.getObject(i)).hideInList(objects);
								}
								else
								{
									++i;
								}
							}
							else
							{
								++i;
							}
						}
					}
					else if ( FMetadataLocation.fpcOrdinal() == 1 || FMetadataLocation.fpcOrdinal() == 2 )
					{
						// In locations 1 and 2, metadata entries come only from metadataObjects
						// and are collected only when hiding is on. With hiding off, lst stays
						// empty and every object below ends up with FSecured false.
						if ( FHideMetadataObjects )
						{
							int i = 0;
							while ( i < objects.getCount() )
							{
								if ( objects.getObject(i) instanceof TElDropboxDataStorageFolder && ((TElDropboxDataStorageFolder) objects.getObject(i)).isMetadataDirectory() )
								{
									((TElDropboxDataStorageFolder) objects.getObject(i)).hideInList(objects);
								}
								else
								{
									// Advance only when nothing was removed, since hideInList
									// shrinks the list.
									++i;
								}
							}
						
							for (int j = 0; j <= ( metadataObjects.getCount() - 1 ); ++j)
							{
								// Folders inside the metadata listing are ignored. Deleted entries
								// are kept so that deleted files can still match.
								if ( metadataObjects.getObject(j) instanceof TElDropboxDataStorageFile || metadataObjects.getObject(j) instanceof TElDropboxDataStorageDeletedObject )
								{
									lst.add_2(metadataObjects.getObject(j));
								}
							}
						}
					}
					
					// Every object gets FSecured reassigned, folders included, which always get
					// false. A file counts as secured only when its constructed metadata path
					// exactly equals the lowercase path of a collected metadata entry.
					for (int i = 0; i <= ( objects.getCount() - 1 ); ++i)
					{
						boolean isSigned = false;
						String filepath = "";
						if ( objects.getObject(i) instanceof TElDropboxDataStorageFile || objects.getObject(i) instanceof TElDropboxDataStorageDeletedObject )
						{
							if ( objects.getObject(i) instanceof TElDropboxDataStorageFile )
							{
								filepath = ((TElDropboxDataStorageFile) objects.getObject(i)).getPathLower();
							}
							else
							{
								if ( objects.getObject(i) instanceof TElDropboxDataStorageDeletedObject )
								{
									filepath = ((TElDropboxDataStorageDeletedObject) objects.getObject(i)).getPathLower();
								}
							}
							
							filepath = constructMetadataPath(filepath);
							for (int j = 0; j <= ( lst.getCount() - 1 ); ++j)
							{
								String mdpathlower = "";
								
								if ( lst.getItem(j) instanceof TElDropboxDataStorageFile )
								{
									mdpathlower = ((TElDropboxDataStorageFile) lst.getItem(j)).getPathLower();
								}
								else
								{
									if ( lst.getItem(j) instanceof TElDropboxDataStorageDeletedObject )
									{
										mdpathlower = ((TElDropboxDataStorageDeletedObject) lst.getItem(j)).getPathLower();
									}
								}
								
								if ( SBStrUtils.compareStr(mdpathlower, filepath) == 0 )
								{
									isSigned = true;
									break;
								}
							}
						}
						
						((TElDropboxDataStorageObject) objects.getObject(i)).FSecured = isSigned;
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{lst});
				}
			}
		}
	}
	
	public final void completeAuthorization(String code) {
		byte[] Tmp;
		TElStringList responseHeader;
		TElOAuth2Request R;
		
		Tmp = new byte[0];
		responseHeader = null;
		R = null;
		try
		{
			// startAuthorization must have been called first, and each authorization can be
			// completed only once.
			if ( FOAuth == null )
			{
				throw new EElDropboxDataStorageError(129056, "Authorization has not been started; call StartAuthorization method first");
			}
			
			if ( SBStrUtils.stringIsEmpty(code) )
			{
				throw new EElDropboxDataStorageError(129058, "Authorization code could not be empty");
			}
			
			checkTransport();
			
			try
			{
				responseHeader  = new TElStringList();
				
				// The code is passed to the OAuth client as an HTTP request line. It is
				// URL-encoded so spaces or reserved characters cannot split that line.
				responseHeader.add("GET /?code=" + SBEncoding.urlEncode(code) + " HTTP/1.1");
				
				R = FOAuth.process(responseHeader, SBUtils.emptyArray());
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{responseHeader});
			}
			
			
			// The headers built by the OAuth client apply only to this post. They are cleared
			// afterwards so later requests do not send them.
			FHttpClient.getRequestParameters().getCustomHeaders().assign(R.getHeader());
			FHttpClient.post(R.getURL(), R.getBody());
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			
			if ( FHttpClient.getServerStatusCode() == 200 )
			{
				Tmp = (byte[]) ArrayHelper.resizeArray(Tmp, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
			
				if ( !((Tmp == null || (new byte[(int) Tmp.length]).length <= 0)) )
				{
					FHttpOutput.setPosition(0);
					byte[][] tmpRef = {Tmp};
					SBStreams.streamRead(FHttpOutput, tmpRef, 0, Tmp != null ? (int)Tmp.length : 0);
					Tmp = tmpRef[0];
					// The shared output stream is cleared so the next request does not append to
					// this response.
					SBStreams.streamClear(FHttpOutput);
				}
			
				Object[] requestRef = {R};
				SBUtils.freeAndNil(requestRef);
				R = (TElOAuth2Request) requestRef[0];
				
				// The token response goes back to the same OAuth client. A null result counts as
				// success, and any further request it asks for is treated as failure.
				R = FOAuth.process(FHttpClient.getResponseHeaders(), Tmp);
				
				if ( !( R == null ) )
				{
					throw new EElDropboxDataStorageError(129052, "Authorization failed");
				}
				
				SBUtils.releaseArray(new byte[][]{Tmp});
			}
			else
			{
				// Any status other than 200 is an error, including other 2xx codes.
				throw new EElDropboxDataStorageError(129029, "HTTP request failed with code %d, message is %s", FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{R});
		}
		
		FAccessToken = FOAuth.getAccessToken();
		FAccessTokenExpiresAt = FOAuth.getExpiresAt();
		
		// Later requests authenticate with the new access token through the OAuth2 mode of the
		// HTTP client.
		FHttpClient.getRequestParameters().setPassword(FAccessToken);
		FHttpClient.setUseOAuth2(true);
		Object[] oauthRef = {FOAuth};
		// The OAuth client is released and nulled after use. A second call therefore fails the
		// check at the top until authorization is started again.
		SBUtils.freeAndNil(oauthRef);
		FOAuth = (TElOAuth2Client) oauthRef[0];
		
		refreshSpaceUsage();
	}
	
	public final String constructMetadataFolder(String folder) {
		String result;
		
		result = "";
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataFolder", "Folder: " + folder );
		}
		
		// Unlike constructMetadataPath, which returns "" in embedded mode, this method throws.
		if ( FEmbeddedMetadataMode )
		{
			throw new EElDropboxDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		}
		
		switch ( FMetadataLocation.fpcOrdinal() )
		{
			case 0:
			{
				result = folder;
				break;
			}
		
			case 1:
			{
				result = canonicalizeFolderPath(folder) + FMetadataDirName;
				break;
			}
		
			case 2:
			{
				result = "/" + FMetadataDirName;
				if ( !( SBStrUtils.stringStartsWith(folder, "/" ) ) )
				{
					result = result + "/";
				}
			
				result = result + folder;
				break;
			}
		
			default:
				throw new EElDropboxDataStorageError(129063, "Unsupported metadata location");
		}
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataFolder", "Result: " + result );
		}
		
		return result;
	}
	
	public final String constructMetadataPath(String path) {
		String result;
		
		result = "";
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataPath", "Path: " + path );
		}
		
		if ( FEmbeddedMetadataMode )
		{
			result = "";
		}
		else
		{
			switch ( FMetadataLocation.fpcOrdinal() )
			{
				case 0:
				{
					if ( SBStrUtils.stringEndsWith(path, "/") )
					{
						throw new EElDropboxDataStorageError(129062, "Cannot construct metadata path for the directory");
					}
				
					result = path;
					// The extension is appended even when empty, unlike locations 1 and 2. For
					// example, "/a.txt" becomes "/a.txt." plus the extension.
					result = result + "." + FMetadataExtension;
				
					break;
				}
			
				case 1:
				{
					result = SBStrUtils.sbExtractFilePath(path);
					result = canonicalizeFolderPath(result);
					result = result + FMetadataDirName;
					// FMetadataDirName is joined to the file name with no separator added here.
					result = result + SBStrUtils.sbExtractFileName(path);
				
					if ( FMetadataExtension != null && FMetadataExtension.length() > 0 )
					{
						result = result + "." + FMetadataExtension;
					}
				
					break;
				}
			
				case 2:
				{
					// Example with dir name "m" and path "docs/a": this gives "/m/docs/a", plus
					// "." and the extension if one is set. A leading "/" on the path is not
					// doubled.
					result = "/" + FMetadataDirName;
				
					if ( !( SBStrUtils.stringStartsWith(path, "/" ) ) )
					{
						result = result + "/";
					}
				
					result = result + path;
				
					if ( FMetadataExtension != null && FMetadataExtension.length() > 0 )
					{
						result = result + "." + FMetadataExtension;
					}
				
					break;
				}
			
				default:
					throw new EElDropboxDataStorageError(129063, "Unsupported metadata location");
			}
		}
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "ConstructMetadataPath", "Result: " + result );
		}
		
		return result;
	}
	
	public final TElCustomDataStorageObject copyObjectFromRef(String sourcePath, String destPath, TElCustomDataStorageSecurityHandler securityHandler)  {
		TElDropboxObjectCopyParams copyParams;
		TElCustomDataStorageObject destObject;
		
		destObject = null;
		copyParams = null;
		try
		{
			copyParams = new TElDropboxObjectCopyParams("", destPath, sourcePath, false, false, null);
			
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			destObject = dsCopyObject(null, copyParams, handlers, securityHandler);
			// Any security handler created by the copy is freed here. Only the destination object
			// is returned to the caller.
			if ( handlers[0] != null )
			{
				SBUtils.freeAndNil(new Object[]{handlers[0]});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{copyParams});
		}
		
		return destObject;
	}
	
	public final boolean copyObjectsCompleted(String operationID)  {
		return filesCopyBatchCheck(operationID);
	}
	
	public final TElDropboxDataStorageFileSystemObject createFileSystemObjectFromMetadataJSON(TElJsonEntity metadata)  {
		TElDropboxDataStorageFileSystemObject result;
		TElJsonObject jsonObject;
		String tag;
		
		result = null;
		
		// A null metadata also fails this test and raises the same error.
		if ( !( metadata instanceof TElJsonObject ) )
		{
			throw new EElDropboxDataStorageError(129060, "Invalid JSON response");
		}
		
		jsonObject = (TElJsonObject) metadata;
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && metadata != null )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Metadata: " + jsonObject.getText() );
		}
		
		// ".tag" chooses the object class. Any value other than file, folder or deleted is
		// rejected.
		tag = jsonObject.getStringValue(".tag");
		
		if ( SBStrUtils.stringEquals(tag, "file") )
		{
			result = new TElDropboxDataStorageFile(this);
		}
		else if ( SBStrUtils.stringEquals(tag, "folder") )
		{
			result = new TElDropboxDataStorageFolder(this);
		}
		else if ( SBStrUtils.stringEquals(tag, "deleted") )
		{
			result = new TElDropboxDataStorageDeletedObject(this);
		}
		else
		{
			throw new EElDropboxDataStorageError(129092, "Unsupported object type");
		}
		
		try
		{
			result.loadFromJSON(jsonObject);
		}
		catch ( Throwable __exPressionVar )
		{
			// A partly loaded object is freed before rethrowing, so the caller never receives one.
			SBUtils.freeAndNil(new Object[]{result});
			
			throw __exPressionVar;
		}
		
		if ( ( SBDumper.Dumper != null ) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		{
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Result Name: " + result.getName() );
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Result PathDisplay: " + result.getPathDisplay() );
			SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBDropboxDataStorage", "TElDropboxDataStorage", "CreateFileSystemObjectFromMetadataJSON", "Result SearchMatchType: " + SBStrUtils.intToStr(result.getSearchMatchType().fpcOrdinal()) );
		}
		
		return result;
	}
	
	public final void deleteObjects(TElStringList refs, TSBString operationID)  {
		// The batch operation ID is copied into the caller's operationID so it can be polled later
		// with deleteObjectsCompleted.
		TSBString.assign(filesDeleteBatch(refs)).fpcDeepCopy(operationID);
	}
	
	public final boolean deleteObjectsCompleted(String operationID)  {
		return filesDeleteBatchCheck(operationID);
	}
	
}
