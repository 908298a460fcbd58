/*
 * Implements a cloud data storage backend over the OpenStack Swift object store. It authenticates
 * against a Keystone v3 identity endpoint and sends every request through one shared HTTPS client.
 * One of the authorize methods must run first: it stores the token, its expiry and the user id,
 * which account and service listing then read. Container and object calls build URLs from service,
 * account and container, authenticate with the account's token, and send requests through the
 * perform* helpers. Those helpers read JSON or headers back from the response buffer that
 * checkTransport attaches to the client. Transfers pass through proxy streams whose callbacks
 * update per-instance progress counters, and the ds* overrides find container and object name
 * either from a parameter object or from an object descriptor.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import java.util.Arrays;
import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TElHTTPUtils;

public class TElOpenStackSwiftDataStorage extends TElCustomDataStorage
{
	/**
	 * Starts with empty credentials and no HTTP client. Embedded metadata mode is on and
	 * overwriting is off, so createObject refuses existing names until FOverwrite changes.
	 * FSecMetadataID is the metadata key that holds security metadata when embedded mode is off.
	 */
	public TElOpenStackSwiftDataStorage()
	{
		super();
		String emptyString = SBStrUtils.EmptyString;
		FUserName = emptyString;
		FUserId = emptyString;
		FDomainName = emptyString;
		FDomainId = emptyString;
		FPassword = emptyString;
		FTokenId = emptyString;
		FAuthorizationToken = emptyString;
		FSecMetadataID = "eldosdefsecinfo";

		FHttpClient = null;

		FHttpOutput = null;

		FOverwrite = false;
		FEmbeddedMetadataMode = true;
	}
	static 
	{
		initTypedConsts();
	}
	
	/**
	 * Delegates to the three-argument overload using the container's own service, account and
	 * name.
	 */
	public final String composeContainerUrl(TElOpenStackSwiftDataStorageContainer container)
	{
		String result;
		result = composeContainerUrl(container.getService(), container.getAccount(), container.getName());
		return result;
	}
	
	/**
	 * Existence is decided by a prefix listing of the account plus an exact name match; see the
	 * three-argument overload.
	 */
	public final boolean containerExists(TElOpenStackSwiftDataStorageContainer container)
	{
		boolean result;
		result = containerExists(container.getService(), container.getAccount(), container.getName());
		return result;
	}
	
	/**
	 * Creates the container with no read or write ACL and no metadata; the six-argument overload
	 * does the PUT and the follow-up acquire.
	 */
	public final TElOpenStackSwiftDataStorageContainer createContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name)
	{
		TElOpenStackSwiftDataStorageContainer result;
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		result = createContainer(service, account, name, emptyString2, emptyString, (TElOpenStackSwiftInfo)null);
		return result;
	}
	
	/**
	 * Creates an empty object with default content type, no metadata and no security handler; it
	 * throws if the name exists while overwriting is off.
	 */
	public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name) throws ClassNotFoundException
	{
		TElOpenStackSwiftDataStorageObject result;
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		result = createObject(container, name, emptyString2, emptyString, (TElOpenStackSwiftInfo)null, null);
		return result;
	}
	
	/**
	 * Wraps inputStream so that every read reports upload progress through handleProxyAfterRead.
	 * Unlike the four-argument overload it does not reset the counters or the progress callback,
	 * so it reports against whatever values the last transfer left.
	 */
	public final TElStream createProxyStream(TElStream inputStream)
	{
		TElStream result;
		TElProxyStream stream;
		stream = new TElProxyStream(inputStream);
		stream.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", 
		new Class[] {
		DestructibleObject.class, long.class}
		));
		result = stream;
		return result;
	}
	
	/**
	 * Deletes on the server first and then frees the container object, so the caller must not use
	 * it afterwards; if the DELETE throws, the object is not freed.
	 */
	public final void deleteContainer(TElOpenStackSwiftDataStorageContainer container)
	{
		deleteContainer(container.getService(), container.getAccount(), container.getName());
		releaseContainer(container);
	}
	
	/**
	 * Passes a null object holder, so dsDeleteObject takes container and name from the params and
	 * has no descriptor to free.
	 */
	public final void deleteObject(TElOpenStackSwiftDataStorageContainer container, String name)
	{
		TElOpenStackSwiftBaseParams params;
		TElCustomDataStorageObject[] objectHolder = new TElCustomDataStorageObject[1];
		params = new TElOpenStackSwiftBaseParams(container, name);
		objectHolder[0] = null;
		dsDeleteObject(objectHolder, params);
	}
	
	/**
	 * Character code 47 is '/', the character validateContainerName rejects inside a container
	 * name.
	 */
	static char invalidContainerNameCharacter = (char) 47;

	/**
	 * When true, malformed listing entries are skipped, and a failed copy of upload info is logged
	 * instead of thrown.
	 */
	protected boolean FLiberalMode;
	/**
	 * Bytes moved so far and expected total for the current proxied transfer. A total of -1 means
	 * unknown until the first downloaded chunk supplies the server's Content-Length.
	 */
	protected long FProxyProcessed;
	protected long FProxyTotal;
	/**
	 * Expiry of FAuthorizationToken, parsed from the Keystone response; reset to the empty date at
	 * the start of each authorization and by closeSession.
	 */
	protected java.util.Date FTokenExpiresAt;
	/**
	 * Progress callback copied in by the four-argument createProxyStream and invoked by the proxy
	 * handlers.
	 */
	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
	/**
	 * Base identity endpoint; normalURL strips a trailing slash before the /v3 paths are appended.
	 */
	protected String FKeystoneURL = "http://localhost/identity";
	protected String FUserName;
	protected String FUserId;
	protected String FDomainName;
	protected String FDomainId;
	protected String FPassword;
	/**
	 * FTokenId is the existing token that authorizeByToken exchanges. FAuthorizationToken holds
	 * the token issued by the last authorization, taken from the X-Subject-Token response header.
	 */
	protected String FTokenId;
	protected String FAuthorizationToken;
	protected String FSecMetadataID;
	/**
	 * Client shared by every request; it is set through setHttpClient and never created here.
	 */
	protected TElHTTPSClient FHttpClient;
	/**
	 * Buffer that collects response bodies for parseResponse; created lazily by checkTransport and
	 * freed by closeSession or setHttpClient.
	 */
	protected TElMemoryStream FHttpOutput;
	
	/**
	 * Checks existence by listing the account, then builds a container object and fills its ACLs
	 * and metadata with a HEAD request. A name that is not found raises error 129034 before any
	 * object is created.
	 */
	public final TElOpenStackSwiftDataStorageContainer acquireContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name)
	{
		TElOpenStackSwiftDataStorageContainer result;
		if (!containerExists(service, account, name))
			throw new EElOpenStackSwiftDataStorageError(129034, "Container does not exist");
		result = new TElOpenStackSwiftDataStorageContainer(this, service, account);
		result.FName = name;
		refreshContainerMetadata(result);
		return result;
	}
	
	/**
	 * Goes through dsAcquireObject, which wraps getObjectInfo between start and finish
	 * notifications; the params object is freed whether or not the lookup throws.
	 */
	public final TElOpenStackSwiftDataStorageObject acquireObject(TElOpenStackSwiftDataStorageContainer container, String name)
	{
		TElOpenStackSwiftDataStorageObject result;
		TElOpenStackSwiftBaseParams params;
		params = new TElOpenStackSwiftBaseParams(container, name);
		try
		{
			result = (TElOpenStackSwiftDataStorageObject)(dsAcquireObject(params));
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
		return result;
	}
	
	/**
	 * The user name, domain id, domain name and password fields supply the identity. The project
	 * arguments are empty, so the user is named rather than given by id, and the token gets system
	 * scope. The holder array lets internalAutorize return the expiry alongside the token.
	 */
	public final void authorizeByPassword()
	{
		String emptyString = SBStrUtils.EmptyString;
		Date[] tokenExpiresAt = {FTokenExpiresAt};
		String result = internalAutorize(emptyString, emptyString, FUserName, FDomainId, FDomainName, FPassword, emptyString, tokenExpiresAt);
		FTokenExpiresAt = tokenExpiresAt[0];
		FAuthorizationToken = result;
	}
	
	/**
	 * Exchanges the stored FTokenId for a new system-scoped token; only the first argument is
	 * non-empty, which selects the token branch of internalAutorize.
	 */
	public final void authorizeByToken()
	{
		String tokenId = FTokenId;
		String emptyString = SBStrUtils.EmptyString;
		Date[] tokenExpiresAt = {FTokenExpiresAt};
		String result = internalAutorize(tokenId, emptyString, emptyString, emptyString, emptyString, emptyString, emptyString, tokenExpiresAt);
		FTokenExpiresAt = tokenExpiresAt[0];
		FAuthorizationToken = result;
	}
	
	/**
	 * Prepares the client before a request. An output stream already set on the client by someone
	 * else is left alone. Our own buffer is cleared, so the previous response does not mix into
	 * the next one. With no output stream at all, the buffer is created if needed and attached.
	 */
	public final void checkTransport()
	{
		if (FHttpClient == null)
			throw new EElOpenStackSwiftDataStorageError(129039, "HTTP client not found");
		if (FHttpClient.getOutputStream() != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				SBStreams.streamClear(FHttpOutput);
			return;
		}
		if (FHttpOutput == null)
			FHttpOutput = new TElMemoryStream();
		FHttpClient.setOutputStream(FHttpOutput);
	}
	
	/**
	 * Detaches the buffer before closing the client, so the client no longer points at a stream
	 * that is about to be freed. Then it frees the buffer and forgets the token and its expiry.
	 * The HTTP client stays set, and checkTransport creates a new buffer on the next call.
	 */
	public final void closeSession()
	{
		if (FHttpClient != null)
		{
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] outputHolder = {FHttpOutput};
		SBUtils.freeAndNil(outputHolder);
		FHttpOutput = (TElMemoryStream)outputHolder[0];
		FAuthorizationToken = SBStrUtils.EmptyString;
		FTokenExpiresAt = SBDateUtils.emptyDateTime();
	}
	
	/**
	 * Puts the account id into the service URL. The project_id placeholder is tried first, then
	 * tenant_id, and a position below 1 counts as not found. For a URL ending in
	 * AUTH_$(project_id)s and account id abc, the result ends in AUTH_abc. A URL with neither
	 * placeholder gets the id appended with no separator.
	 */
	public final String composeAccountUrl(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
	{
		String result;
		String baseUrl;
		String accountId;
		int pos;
		baseUrl = service.getURL();
		accountId = "$(project_id)s";
		pos = SBStrUtils.stringIndexOf(baseUrl, "$(project_id)s");
		if (pos < 1)
		{
			accountId = "$(tenant_id)s";
			pos = SBStrUtils.stringIndexOf(baseUrl, "$(tenant_id)s");
			if (pos < 1)
			{
				// no placeholder in the service URL: the account id is appended
				result = baseUrl + account.getId();
				return result;
			}
		}
		result = SBStrUtils.stringReplace(baseUrl, accountId, account.getId());
		return result;
	}
	
	/**
	 * Only the object name is URL-encoded here; the container part arrives already encoded from
	 * composeContainerUrl.
	 */
	public final String composeObjectUrl(TElOpenStackSwiftDataStorageContainer container, String name)
	{
		String result;
		result = composeContainerUrl(container) + "/" + SBEncoding.urlEncode(name);
		return result;
	}
	
	public final TElCustomDataStorageObject copyObject(TElOpenStackSwiftDataStorageContainer srcContainer, String srcObjName, TElOpenStackSwiftDataStorageContainer destContainer, String destObjName)
	{
		TElCustomDataStorageObject result;
		TElOpenStackSwiftObjectCopyParams params;
		params = new TElOpenStackSwiftObjectCopyParams(srcContainer, srcObjName, destContainer, destObjName);
		try
		{
			result = dsRawCopyObject((TElCustomDataStorageObject)null, params, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
		return result;
	}
	
	/**
	 * Fetches an object or a byte range into output, authenticating with the container's account
	 * token. A value of -1 for offset or length means unset; with both unset no Range header is
	 * sent and the whole object comes back.
	 */
	public final void downloadObject(TElOpenStackSwiftDataStorageContainer container, String name, long offset, long length, TElStream output, TElOpenStackSwiftDataStorageObject info)
	{
		String url;
		TElStringList headers;
		url = composeObjectUrl(container, name);
		headers = new TElStringList();
		try
		{
			headers.add("X-Auth-Token: " + container.getAccount().getAuthorizationToken());
			// Offset 100 and length 50 give bytes=100-149. Offset -1 with length 50 becomes
			// bytes=0-49. Offset 100 with length -1 gives the open range bytes=100-.
			if ((offset != -1) || (length != -1))
			{
				if (offset == -1)
					offset = 0;
				String rangeStr = "bytes=" + SBStrUtils.intToStr(offset) + "-";
				if (length != -1)
					rangeStr = rangeStr + SBStrUtils.intToStr(offset + length - 1);
				headers.add("Range:" + rangeStr);
			}
			// 206 is accepted besides 200 because a ranged request is answered with Partial
			// Content.
			performContentGet(url, headers, new int[] {200, 206}, output);
		}
		finally
		{
			Object[] headersHolder = {headers};
			SBUtils.freeAndNil(headersHolder);
		}
	}
	
	/**
	 * Issues a HEAD on the object and builds a new descriptor from the response headers; any
	 * status other than 200 raises a server error. Size falls back to 0 when Content-Length is
	 * missing or not a number.
	 */
	public final TElOpenStackSwiftDataStorageObject getObjectInfo(TElOpenStackSwiftDataStorageContainer container, String name)
	{
		TElOpenStackSwiftDataStorageObject result;
		TElOpenStackSwiftDataStorageObject info;
		checkTransport();
		String url = composeObjectUrl(container, name);
		// Headers are cleared first because the client keeps the custom headers of the previous
		// request.
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
		tempObjectVar.add("X-Auth-Token: " + container.getAccount().getAuthorizationToken());
		FHttpClient.head(url);
		if (FHttpClient.getServerStatusCode() != 200)
			throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		info = new TElOpenStackSwiftDataStorageObject(container);
		info.FName = name;
		info.FSize = SBStrUtils.strToIntDef(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Length"), 0);
		info.FLastModified = TElHTTPUtils.httpTimeToDateTime(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Last-Modified"));
		info.FContentType = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type");
		int i = -1;
		int stop = FHttpClient.getResponseHeaders().getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				String line = FHttpClient.getResponseHeaders().getString(i);
				// User metadata arrives as X-Object-Meta-<name>: <value>; the 14-character prefix
				// is cut by taking the substring from position 15. A header whose value contains
				// another colon splits into more than two parts and is not stored.
				if (SBStrUtils.stringStartsWith(line, "X-Object-Meta-", true))
				{
					String[] parts = SBStrUtils.stringSplit(line, ':');
					if ((parts != null) && ((parts.length == 2)))
					{
						String metaName = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(parts[0], 15));
						String metaValue = SBStrUtils.stringTrim(parts[1]);
						info.getInfo().add(metaName, metaValue);
					}
				}
			}
			while (!(i == stop));
		}
		info.FMetadataRetrieved = true;
		// How the secured flag is set depends on the metadata mode. Without embedded mode, a
		// non-empty value under FSecMetadataID marks the object. In embedded mode,
		// dsGetEmbSecMetadata is asked for the metadata, and any non-empty result marks it.
		if (!FEmbeddedMetadataMode)
		{
			if (!SBStrUtils.stringIsEmpty(info.getInfo().valueByName(FSecMetadataID)))
				info.FSecured = true;
		}
		else
		{
			byte[] emd = SBUtils.emptyArray();	
			TElOpenStackSwiftObjectReadParams params = new TElOpenStackSwiftObjectReadParams(container, name);
			try
			{
				byte[][] emdHolder = new byte[1][];
				emdHolder[0] = emd;
				dsGetEmbSecMetadata((TElCustomDataStorageObject)null, params, emdHolder);
				emd = emdHolder[0];
				if ((emd != null) && (emd.length > 0))
					info.FSecured = true;
			}
			finally
			{
				Object[] paramsHolder = {params};
				SBUtils.freeAndNil(paramsHolder);
			}
		}
		result = info;
		return result;
	}
	
	/**
	 * Index 0 gives name.copy, and higher indices add a counter: for report.pdf, index 0 is
	 * report.pdf.copy and index 2 is report.pdf.copy.2. dsRawCopyObject walks the index upward
	 * until it finds a free name.
	 */
	public static final String getNextKeyName(String baseName, int index)
	{
		String result;
		if (index == 0)
			result = baseName + ".copy";
		else
			result = baseName + ".copy." + SBStrUtils.intToStr(index);
		return result;
	}
	
	/**
	 * Builds a Keystone v3 authentication request, posts it and returns the issued token. A
	 * non-empty tokenId selects the token method; otherwise the password method is used.
	 * tokenExpiresAt[0] receives the parsed expires_at. FUserId is set from the returned user as a
	 * side effect, which listAccounts relies on.
	 */
	public final String internalAutorize(String tokenId, String projectId, String userName, String domainId, String domainName, String password, String scopeProjectId, Date[] tokenExpiresAt)
	{
		String result;
		String authUrl;
		String subjectToken;
		byte[] body;
		// The expiry is reset before anything can fail, so a failed call leaves no stale date in
		// the holder.
		tokenExpiresAt[0] = SBDateUtils.emptyDateTime();
		checkTransport();
		if (!SBStrUtils.stringIsEmpty(tokenId))
		{
			TElJsonObject obj = new TElJsonObject();
			TElJsonObject auth = new TElJsonObject();
			TElJsonObject scope = new TElJsonObject();
			TElJsonObject project = new TElJsonObject();
			TElJsonObject identity = new TElJsonObject();
			TElJsonObject token = new TElJsonObject();
			TElJsonArray methods = new TElJsonArray();
			try
			{
				token.setStringValue("id", tokenId);
				methods.append("token");
				identity.setArray("methods", methods);
				identity.setObject("token", token);
				auth.setObject("identity", identity);
				// A non-empty scopeProjectId scopes the token to that project; otherwise the
				// request asks for system scope with all set to true.
				if (!SBStrUtils.stringIsEmpty(scopeProjectId))
				{
					project.setStringValue("id", scopeProjectId);
					scope.setObject("project", project);
				}
				else
				{
					project.setBooleanValue("all", true);
					scope.setObject("system", project);
				}
				auth.setObject("scope", scope);
				obj.setObject("auth", auth);
				byte[][] bodyHolder = new byte[1][];
				bodyHolder[0] = new byte[0];
				// Only the serialized body outlives the try block; every JSON node is freed in
				// finally whether writing succeeded or not.
				obj.write(bodyHolder, 0);
				body = bodyHolder[0];
			}
			finally
			{
				Object[] tokenHolder = {token};
				SBUtils.freeAndNil(tokenHolder);
				Object[] identityHolder = {identity};
				SBUtils.freeAndNil(identityHolder);
				Object[] projectHolder = {project};
				SBUtils.freeAndNil(projectHolder);
				Object[] scopeHolder = {scope};
				SBUtils.freeAndNil(scopeHolder);
				Object[] authHolder = {auth};
				SBUtils.freeAndNil(authHolder);
				Object[] objHolder = {obj};
				SBUtils.freeAndNil(objHolder);
			}
		}
		else
		{
			TElJsonObject obj = new TElJsonObject();
			TElJsonObject auth = new TElJsonObject();
			TElJsonObject identity = new TElJsonObject();
			TElJsonObject password2 = new TElJsonObject();
			TElJsonObject user = new TElJsonObject();
			TElJsonObject domain = new TElJsonObject();
			TElJsonObject project = new TElJsonObject();
			TElJsonObject scope = new TElJsonObject();
			TElJsonArray methods = new TElJsonArray();
			try
			{
				// A non-empty projectId goes into the user's id field, and then no domain is sent.
				// Otherwise the user is named and qualified by the domain id, else the domain
				// name, else the domain called Default.
				if (!SBStrUtils.stringIsEmpty(projectId))
					user.setStringValue("id", projectId);
				else
				{
					user.setStringValue("name", userName);
					if (!SBStrUtils.stringIsEmpty(domainId))
						domain.setStringValue("id", domainId);
					else if (!SBStrUtils.stringIsEmpty(domainName))
						domain.setStringValue("name", domainName);
					else
						domain.setStringValue("name", "Default");
					user.setObject("domain", domain);
				}
				user.setStringValue("password", password);
				password2.setObject("user", user);
				methods.append("password");
				identity.setArray("methods", methods);
				identity.setObject("password", password2);
				auth.setObject("identity", identity);
				if (!SBStrUtils.stringIsEmpty(scopeProjectId))
				{
					project.setStringValue("id", scopeProjectId);
					scope.setObject("project", project);
				}
				else
				{
					project.setBooleanValue("all", true);
					scope.setObject("system", project);
				}
				auth.setObject("scope", scope);
				obj.setObject("auth", auth);
				byte[][] bodyHolder = new byte[1][];
				bodyHolder[0] = new byte[0];
				obj.write(bodyHolder, 0);
				body = bodyHolder[0];
			}
			finally
			{
				Object[] domainHolder = {domain};
				SBUtils.freeAndNil(domainHolder);
				Object[] userHolder = {user};
				SBUtils.freeAndNil(userHolder);
				Object[] passwordHolder = {password2};
				SBUtils.freeAndNil(passwordHolder);
				Object[] identityHolder = {identity};
				SBUtils.freeAndNil(identityHolder);
				Object[] projectHolder = {project};
				SBUtils.freeAndNil(projectHolder);
				Object[] scopeHolder = {scope};
				SBUtils.freeAndNil(scopeHolder);
				Object[] authHolder = {auth};
				SBUtils.freeAndNil(authHolder);
				Object[] objHolder = {obj};
				SBUtils.freeAndNil(objHolder);
			}
		}
		// The identity base without its trailing slash, followed by /v3/auth/tokens.
		authUrl = normalURL(FKeystoneURL) + "/v3" + "/auth/tokens";
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		// The JSON content type is set only for this post and reset in finally, so later requests
		// do not inherit it.
		FHttpClient.getRequestParameters().setContentType("application/json");
		try
		{
			FHttpClient.post(authUrl, body);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
			byte[][] bodyHolder = new byte[1][];
			bodyHolder[0] = body;
			// The body is released right after sending; in the password branch it carries the
			// password.
			SBUtils.releaseArray(bodyHolder);
			body = bodyHolder[0];
		}
		// The body is parsed before the status check, so a failed authorization can raise an error
		// carrying the server's JSON.
		TElJsonEntity response = parseResponse();
		try
		{
			// Keystone answers a successful token request with 201 Created; any other status is an
			// error.
			if (FHttpClient.getServerStatusCode() != 201)
			{
				if (response != null)
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}
			// The token itself comes from the X-Subject-Token header; the body only supplies the
			// expiry and the user.
			subjectToken = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Subject-Token");
			if (!(response instanceof TElJsonObject))
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			TElJsonObject repObj = ((TElJsonObject)response);	
			TElJsonObject token = repObj.getObjectIfExists("token");
			if (token == null)
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			tokenExpiresAt[0] = SBOpenStackSwiftDataStorage.parseOpenStackDateTime(token.getStringValue("expires_at", SBStrUtils.EmptyString));
			TElJsonObject user = token.getObjectIfExists("user");
			if (user == null)
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			FUserId = user.getStringValue("id", SBStrUtils.EmptyString);
			result = subjectToken;
		}
		finally
		{
			Object[] responseHolder = {response};
			SBUtils.freeAndNil(responseHolder);
		}
		return result;
	}
	
	/**
	 * Lists one page of objects from the container's JSON listing. lastObjectName is in-out. On
	 * entry, a non-empty value is sent as the marker, so the server resumes after that name. On
	 * return, it holds the name of the last entry in this page, or stays empty if the page was
	 * empty or its last entry failed to load.
	 */
	public final void internalList(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter, int maxObjectCount, TElDataStorageObjectList objectList, String[] lastObjectName)
	{
		String url;
		TElJsonEntity response;
		int i;
		int stop;
		url = composeContainerUrl(container) + "?" + "format=json";
		if (!SBStrUtils.stringIsEmpty(prefix))
			url = url + "&" + "prefix" + "=" + SBEncoding.urlEncode(prefix);
		if (!SBStrUtils.stringIsEmpty(delimiter))
			url = url + "&" + "delimiter" + "=" + SBEncoding.urlEncode(delimiter);
		// A non-positive maxObjectCount sends no limit, leaving the page size to the server.
		if (maxObjectCount > 0)
			url = url + "&" + "limit" + "=" + SBStrUtils.intToStr(maxObjectCount);
		if (!SBStrUtils.stringIsEmpty(lastObjectName[0]))
			url = url + "&" + "marker" + "=" + SBEncoding.urlEncode(lastObjectName[0]);
		response = performGet(url, container.getAccount().getAuthorizationToken(), (TElStringList)null, "application/json", new int[] {200});
		try
		{
			if (!(response instanceof TElJsonArray))
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			// Reset before the loop, so an empty array hands back an empty marker.
			lastObjectName[0] = SBStrUtils.EmptyString;
			i = -1;
			stop = ((TElJsonArray)response).getLength() - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					try
					{
						if (!(((TElJsonArray)response).getItem(i) instanceof TElJsonObject))
							throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
						TElOpenStackSwiftDataStorageObject objectInfo = new TElOpenStackSwiftDataStorageObject(container);
						objectInfo.loadFromJSON(((TElJsonObject)(((TElJsonArray)response).getItem(i))));
						// Without embedded mode, the secured flag comes from the listing's
						// metadata; in embedded mode nothing sets it here.
						if (!FEmbeddedMetadataMode)
						{
							if (!SBStrUtils.stringIsEmpty(objectInfo.getInfo().valueByName(FSecMetadataID)))
								objectInfo.FSecured = true;
						}
						objectInfo.addToList(objectList);
						// Only the final entry updates the marker; for every earlier entry,
						// continue jumps straight to the loop test.
						if (!(((TElJsonArray)response).getLength() - 1 == i))
							continue;
						lastObjectName[0] = objectInfo.getName();
					}
					catch (Exception e)
					{
						// in liberal mode malformed entries are skipped
						if (!getLiberalMode())
							throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
					}
				}
				while (!(i == stop));
			}
		}
		finally
		{
			Object[] responseHolder = {response};
			SBUtils.freeAndNil(responseHolder);
		}
	}
	
	/**
	 * Asks Keystone for the projects of FUserId, so an authorize method must have run first to set
	 * both the user id and FAuthorizationToken. Each project object becomes an account entry, and
	 * non-object items are skipped. A null accountList still performs the request and the checks
	 * but keeps nothing.
	 */
	public final void listAccounts(TElOpenStackSwiftDataStorageAccountList accountList)
	{
		String url;
		TElJsonEntity response;
		int i;
		int stop;
		checkTransport();
		url = normalURL(FKeystoneURL) + "/v3" + "/users" + "/" + FUserId + "/projects";
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
		tempObjectVar.add("X-Auth-Token:" + FAuthorizationToken);
		FHttpClient.getRequestParameters().setContentType("application/json");
		try
		{
			FHttpClient.get(url);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		response = parseResponse();
		try
		{
			if (FHttpClient.getServerStatusCode() != 200)
			{
				if (response != null)
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}
			if (!(response instanceof TElJsonObject))
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			TElJsonObject repObj = ((TElJsonObject)response);	
			TElJsonArray projectList = repObj.getArrayIfExists("projects");
			if (projectList == null)
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			i = -1;
			stop = projectList.getLength() - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					if ((projectList.getItem(i) instanceof TElJsonObject) && (accountList != null))
						accountList.addAccount(((TElJsonObject)(projectList.getItem(i))).getStringValue("id", SBStrUtils.EmptyString), ((TElJsonObject)(projectList.getItem(i))).getStringValue("name", SBStrUtils.EmptyString), ((TElJsonObject)(projectList.getItem(i))).getStringValue("description", SBStrUtils.EmptyString), ((TElJsonObject)(projectList.getItem(i))).getBooleanValue("enabled", false), ((TElJsonObject)(projectList.getItem(i))).getStringValue("domain_id", SBStrUtils.EmptyString), ((TElJsonObject)(projectList.getItem(i))).getStringValue("parent_id", SBStrUtils.EmptyString));
				}
				while (!(i == stop));
			}
		}
		finally
		{
			Object[] responseHolder = {response};
			SBUtils.freeAndNil(responseHolder);
		}
	}
	
	/**
	 * Frees the list state; the reassignment of the local variable does not reach the caller, who
	 * must drop its own reference.
	 */
	public final void listFinal(TSBObject listState)
	{
		Object[] listStateHolder = {listState};
		SBUtils.freeAndNil(listStateHolder);
		listState = (TSBObject)listStateHolder[0];
	}
	
	/**
	 * Finds object-store services in Keystone. For each service it makes a second request for the
	 * service's public endpoints and adds the service using the first endpoint whose enabled flag
	 * is true. A service with no enabled public endpoint is not added.
	 */
	public final void listServices(TElOpenStackSwiftDataStorageServiceList serviceList)
	{
		String url;
		TElJsonEntity response;
		TElJsonEntity response2;
		int i;
		int stop;
		int j;
		int stop2;
		checkTransport();
		url = normalURL(FKeystoneURL) + "/v3" + "/services" + "?" + "type=object-store";
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
		tempObjectVar.add("X-Auth-Token:" + FAuthorizationToken);
		FHttpClient.getRequestParameters().setContentType("application/json");
		try
		{
			FHttpClient.get(url);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		response = parseResponse();
		try
		{
			if (FHttpClient.getServerStatusCode() != 200)
			{
				if (response != null)
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			}
			if (!(response instanceof TElJsonObject))
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			TElJsonObject repObj = ((TElJsonObject)response);	
			TElJsonArray services = repObj.getArrayIfExists("services");
			if (services == null)
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			i = -1;
			stop = services.getLength() - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					if (services.getItem(i) instanceof TElJsonObject)
					{
						String serviceId = ((TElJsonObject)(services.getItem(i))).getStringValue("id", SBStrUtils.EmptyString);	
						String serviceName = ((TElJsonObject)(services.getItem(i))).getStringValue("name", SBStrUtils.EmptyString);	
						String serviceDesc = ((TElJsonObject)(services.getItem(i))).getStringValue("description", SBStrUtils.EmptyString);	
						boolean serviceEnabled = ((TElJsonObject)(services.getItem(i))).getBooleanValue("enabled", false);	
						// The endpoint request reuses the buffer without calling checkTransport,
						// so the buffer is cleared by hand; otherwise parseResponse would read the
						// services body and the endpoints body joined together. The custom
						// headers, including the token, stay from the first request.
						SBStreams.streamClear(FHttpOutput);
						// the public endpoint of each object-store service
						url = normalURL(FKeystoneURL) + "/v3" + "/endpoints" + "?" + "service_id" + "=" + serviceId + "&" + "interface=public";
						FHttpClient.getRequestParameters().setContentType("application/json");
						try
						{
							FHttpClient.get(url);
						}
						finally
						{
							FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
						}
						response2 = parseResponse();
						if (FHttpClient.getServerStatusCode() != 200)
						{
							if (response2 != null)
								throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response2);
							throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
						}
						if (!(response2 instanceof TElJsonObject))
							throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
						TElJsonObject repObj2 = ((TElJsonObject)response2);	
						TElJsonArray endpoints = repObj2.getArrayIfExists("endpoints");
						if (endpoints != null)
						{
							j = -1;
							stop2 = endpoints.getLength() - 1;
							if (stop2 >= 0)
							{
								do
								{
									j++;
									if ((endpoints.getItem(j) instanceof TElJsonObject) && (((TElJsonObject)(endpoints.getItem(j))).getBooleanValue("enabled", false)))
									{
										if (serviceList != null)
											serviceList.addService(serviceId, serviceName, serviceDesc, serviceEnabled, ((TElJsonObject)(endpoints.getItem(j))).getStringValue("id", SBStrUtils.EmptyString), ((TElJsonObject)(endpoints.getItem(j))).getStringValue("region_id", SBStrUtils.EmptyString), ((TElJsonObject)(endpoints.getItem(j))).getStringValue("region", SBStrUtils.EmptyString), ((TElJsonObject)(endpoints.getItem(j))).getStringValue("url", SBStrUtils.EmptyString));
										// break stops at the first enabled endpoint, so each
										// service is added at most once.
										break;
									}
								}
								while (!(j == stop2));
							}
							Object[] endpointsHolder = {endpoints};
							SBUtils.freeAndNil(endpointsHolder);
						}
					}
				}
				while (!(i == stop));
			}
		}
		finally
		{
			Object[] responseHolder = {response};
			SBUtils.freeAndNil(responseHolder);
		}
	}
	
	/**
	 * Drops a trailing slash, so appending the /v3 paths does not produce a double slash; a base
	 * ending in /identity/ becomes one ending in /identity. Only one slash is removed.
	 */
	public final String normalURL(String baseURL)
	{
		String result;
		int len = (baseURL == null) ? 0 : baseURL.length();
		if (baseURL.charAt(len - 1) == '/')
			result = SBStrUtils.stringRemove(baseURL, baseURL.length());
		else
			result = baseURL;
		return result;
	}
	
	/**
	 * Turns the buffered response body into JSON, and the caller owns and frees the result. An
	 * empty buffer yields null. A body whose Content-Type isn't application/json is wrapped as an
	 * error object with string fields code (the status) and message (the raw body). A JSON body
	 * that fails to parse yields null after an optional debug dump.
	 */
	public final TElJsonEntity parseResponse()
	{
		TElJsonEntity result;
		result = null;
		if (SBStreams.streamSize(FHttpOutput) != 0)
		{
			if (!SBStrUtils.stringStartsWith(FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "Content-Type"), "application/json", true))
			{
				// wrap a non-JSON body into an error object
				result = new TElJsonObject();
				TElJsonObject errObj = new TElJsonObject();
				errObj.setStringValue("code", SBStrUtils.intToStr(FHttpClient.getServerStatusCode()));
				errObj.setStringValue("message", SBUtils.stringOfBytes(SBStreams.streamReadAll(FHttpOutput)));
				((TElJsonObject)result).setObject("error", errObj);
			}
			else
			{
				byte[] data = SBStreams.streamReadAll(FHttpOutput);	
				try
				{
					result = TElJsonEntity.read(data);
				}
				catch (Exception e)
				{
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOpenStackSwiftDataStorage", "TElOpenStackSwiftDataStorage", "ParseResponse", e);
					result = null;
				}
				byte[][] dataHolder = new byte[1][];
				dataHolder[0] = data;
				SBUtils.releaseArray(dataHolder);
			}
		}
		return result;
	}
	
	/**
	 * Downloads a body straight into output instead of the response buffer. output is the client's
	 * output stream only during the GET and is reset to null afterwards, so the next
	 * checkTransport reattaches the buffer. The caller supplies every header, including the auth
	 * token. A null or empty list of valid codes disables the status check.
	 */
	public final void performContentGet(String url, TElStringList headers, int[] validHttpCodes, TElStream output)
	{
		TElJsonEntity response;
		boolean valid;
		int i;
		int stop;
		int[] codes = new int[((validHttpCodes != null) ? validHttpCodes.length : 0)];	
		int[] vCodes = codes;
		codes = validHttpCodes;
		vCodes = codes;
		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			if (headers != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(headers);
			FHttpClient.setOutputStream(output);
			FHttpClient.get(url);
		}
		finally
		{
			FHttpClient.setOutputStream((TElStream)null);
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		if (((vCodes == null) ? 0 : vCodes.length) > 0)
		{
			valid = false;
			i = -1;
			stop = ((vCodes == null) ? 0 : vCodes.length) - 1;
			// Stops at the first code that equals the server status; valid stays false when none
			// does.
			if (i <= stop)
			{
				do
				{
					i++;
					if (FHttpClient.getServerStatusCode() == vCodes[i])
					{
						valid = true;
						break;
					}
				}
				while (!(i == stop));
			}
			if (!valid)
			{
				// An error is thrown on every path from here; finally frees the parsed body once
				// the exception object has been built.
				response = parseResponse();
				if (response == null)
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
				try
				{
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
				}
				finally
				{
					Object[] responseHolder = {response};
					SBUtils.freeAndNil(responseHolder);
				}
			}
		}
	}
	
	/**
	 * Uploads input with PUT and checks one expected status; 0 skips the check. A null input sends
	 * a PUT without a body. As with performContentGet, the caller's headers are the only ones
	 * sent, so they must carry the token.
	 */
	public final void performContentPut(String url, TElStringList headers, int validHttpCode, TElStream input)
	{
		TElJsonEntity response;
		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			if (headers != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(headers);
			if (input != null)
				FHttpClient.put(url, input, false);
			else
				FHttpClient.put(url);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		if (validHttpCode != 0)
		{
			if (FHttpClient.getServerStatusCode() != validHttpCode)
			{
				response = parseResponse();
				if (response == null)
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
				try
				{
					throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
				}
				finally
				{
					Object[] responseHolder = {response};
					SBUtils.freeAndNil(responseHolder);
				}
			}
		}
	}
	
	/**
	 * Sends DELETE with the given token. On a status other than the expected one it raises a
	 * server error without reading the response body; 0 for validHttpCode skips the check.
	 */
	public final void performDelete(String url, String authToken, int validHttpCode)
	{
		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
			tempObjectVar.add("X-Auth-Token:" + authToken);
			FHttpClient.getRequestParameters().setContentType("application/json");
			FHttpClient.delete(url);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		if (validHttpCode != 0)
		{
			if (FHttpClient.getServerStatusCode() != validHttpCode)
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		}
	}
	
	/**
	 * Sends an authenticated GET and returns the parsed JSON, which the caller must free; the
	 * result is null when the body is empty or can't be parsed. With a null or empty code list,
	 * every status is accepted.
	 */
	public final TElJsonEntity performGet(String url, String authToken, TElStringList headers, String expectedContentType, int[] validHttpCodes)
	{
		TElJsonEntity result;
		boolean valid;
		int i;
		int stop;
		TElJsonEntity response;
		int[] codes = new int[((validHttpCodes != null) ? validHttpCodes.length : 0)];	
		int[] vCodes = codes;
		codes = validHttpCodes;
		vCodes = codes;
		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			FHttpClient.getRequestParameters().setContentType("application/json");
			if (headers != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(headers);
			// The token is added after the caller's headers are copied in, so the copy cannot drop
			// it.
			TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
			tempObjectVar.add("X-Auth-Token:" + authToken);
			FHttpClient.get(url);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		// valid starts true only when no codes were given; otherwise a match in the loop below
		// must set it.
		valid = ((vCodes == null) ? 0 : vCodes.length) == 0;
		if (((vCodes == null) ? 0 : vCodes.length) > 0)
		{
			i = -1;
			stop = ((vCodes == null) ? 0 : vCodes.length) - 1;
			if (i <= stop)
			{
				do
				{
					i++;
					if (FHttpClient.getServerStatusCode() == vCodes[i])
					{
						valid = true;
						break;
					}
				}
				while (!(i == stop));
			}
		}
		// Parsing happens before the failure branch, so the thrown error can carry the server's
		// error body.
		response = parseResponse();
		if (!valid)
		{
			if (response == null)
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			try
			{
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
			}
			finally
			{
				Object[] responseHolder = {response};
				SBUtils.freeAndNil(responseHolder);
			}
		}
		result = response;
		return result;
	}
	
	/**
	 * Posts an empty body with the caller's headers plus the token. 0 for validHttpCode skips the
	 * status check, and on a mismatch the error carries no body.
	 */
	public final void performPost(String url, String authToken, TElStringList headers, String contentType, int validHttpCode)
	{
		checkTransport();
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		if (headers != null)
			FHttpClient.getRequestParameters().getCustomHeaders().assign(headers);
		TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
		tempObjectVar.add("X-Auth-Token:" + authToken);
		FHttpClient.post(url, "");
		if (validHttpCode != 0)
		{
			if (FHttpClient.getServerStatusCode() != validHttpCode)
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		}
	}
	
	/**
	 * Same flow as performGet but with a bodyless PUT. createContainer and dsRawCopyObject use it,
	 * putting everything they send into the headers.
	 */
	public final TElJsonEntity performPut(String url, String authToken, TElStringList headers, String contentType, int[] validHttpCodes)
	{
		TElJsonEntity result;
		boolean valid;
		int i;
		int stop;
		TElJsonEntity response;
		int[] codes = new int[((validHttpCodes != null) ? validHttpCodes.length : 0)];	
		int[] vCodes = codes;
		codes = validHttpCodes;
		vCodes = codes;
		checkTransport();
		try
		{
			FHttpClient.getRequestParameters().getCustomHeaders().clear();
			FHttpClient.getRequestParameters().setContentType("application/json");
			if (headers != null)
				FHttpClient.getRequestParameters().getCustomHeaders().assign(headers);
			TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
			tempObjectVar.add("X-Auth-Token:" + authToken);
			FHttpClient.put(url);
		}
		finally
		{
			FHttpClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
		}
		valid = ((vCodes == null) ? 0 : vCodes.length) == 0;
		if (((vCodes == null) ? 0 : vCodes.length) > 0)
		{
			i = -1;
			stop = ((vCodes == null) ? 0 : vCodes.length) - 1;
			if (i <= stop)
			{
				do
				{
					i++;
					if (FHttpClient.getServerStatusCode() == vCodes[i])
					{
						valid = true;
						break;
					}
				}
				while (!(i == stop));
			}
		}
		response = parseResponse();
		if (!valid)
		{
			if (response == null)
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
			try
			{
				throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase(), response);
			}
			finally
			{
				Object[] responseHolder = {response};
				SBUtils.freeAndNil(responseHolder);
			}
		}
		result = response;
		return result;
	}
	
	/**
	 * HEADs the container with the account's token and reloads the read and write ACLs and the
	 * metadata map. The map is cleared first, so keys removed on the server disappear locally.
	 * Only status 204 is accepted.
	 */
	public final void refreshContainerMetadata(TElOpenStackSwiftDataStorageContainer container)
	{
		String url;
		int i;
		int stop;
		checkTransport();
		if (container.getService() == null)
			throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
		if (container.getAccount() == null)
			throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
		container.getAccount().refreshToken(false);
		url = composeContainerUrl(container.getService(), container.getAccount(), container.getName());
		FHttpClient.getRequestParameters().getCustomHeaders().clear();
		TElStringList tempObjectVar = FHttpClient.getRequestParameters().getCustomHeaders();	
		tempObjectVar.add("X-Auth-Token: " + container.getAccount().getAuthorizationToken());
		FHttpClient.head(url);
		if (FHttpClient.getServerStatusCode() != 204)
			throw new EElOpenStackSwiftServerError(FHttpClient.getServerStatusCode(), FHttpClient.getServerReasonPhrase());
		container.FACLRead = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Container-Read");
		container.FACLWrite = FHttpClient.getHeaderByName(FHttpClient.getResponseHeaders(), "X-Container-Write");
		container.getInfo().clear();
		i = -1;
		stop = FHttpClient.getResponseHeaders().getCount() - 1;
		if (stop >= 0)
		{
			do
			{
				i++;
				String line = FHttpClient.getResponseHeaders().getString(i);
				// Container metadata headers have the 17-character X-Container-Meta- prefix, cut
				// by taking the substring from position 18; values containing another colon are
				// skipped, as for objects.
				if (SBStrUtils.stringStartsWith(line, "X-Container-Meta-", true))
				{
					String[] parts = SBStrUtils.stringSplit(line, ':');
					if ((parts != null) && ((parts.length == 2)))
					{
						String metaName = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(parts[0], 18));
						String metaValue = SBStrUtils.stringTrim(parts[1]);
						container.getInfo().add(metaName, metaValue);
					}
				}
			}
			while (!(i == stop));
		}
	}
	
	/**
	 * Reloads the object with a fresh HEAD and copies the result into objectInfo with assign.
	 */
	public final void refreshObject(TElOpenStackSwiftDataStorageObject objectInfo)
	{
		objectInfo.assign(getObjectInfo(objectInfo.getContainer(), objectInfo.getName()));
	}
	
	/**
	 * Frees the container object; the caller's reference must be dropped afterwards.
	 */
	public final void releaseContainer(TElOpenStackSwiftDataStorageContainer container)
	{
		Object[] containerHolder = {container};
		SBUtils.freeAndNil(containerHolder);
	}
	
	/**
	 * Before switching clients, the buffer is detached from the old client if it is still that
	 * client's output, and then freed, so the old client never writes into a freed stream. The new
	 * client gets a fresh buffer on the next checkTransport.
	 */
	public final void setHttpClient(TElHTTPSClient httpClient)
	{
		if (FHttpClient != null)
		{
			if (FHttpClient.getOutputStream() == FHttpOutput)
				FHttpClient.setOutputStream((TElStream)null);
			Object[] outputHolder = {FHttpOutput};
			SBUtils.freeAndNil(outputHolder);
			FHttpOutput = (TElMemoryStream)outputHolder[0];
		}
		FHttpClient = httpClient;
	}
	
	/**
	 * Changes ACLs and metadata with a POST on the container and expects 204. An empty ACL string
	 * sends no header for it. Each name in secmetadata is sent with an empty value, which Swift
	 * treats as a request to remove that metadata key.
	 */
	public final void updateContainer(TElOpenStackSwiftDataStorageContainer container, String acl, String writeAcl, TElOpenStackSwiftInfo info, TElStringList secmetadata)
	{
		String url;
		TElStringList headers;
		int i;
		int stop;
		int j;
		int stop2;
		if (container.getService() == null)
			throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
		if (container.getAccount() == null)
			throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
		container.getAccount().refreshToken(false);
		url = composeContainerUrl(container.getService(), container.getAccount(), container.getName());
		headers = new TElStringList();
		try
		{
			if (!SBStrUtils.stringIsEmpty(acl))
				headers.add("X-Container-Read: " + acl);
			if (!SBStrUtils.stringIsEmpty(writeAcl))
				headers.add("X-Container-Write: " + writeAcl);
			if (info != null)
			{
				i = -1;
				stop = info.getCount() - 1;
				if (stop >= 0)
				{
					do
					{
						i++;
						headers.add("X-Container-Meta-" + info.getNames(i) + ": " + info.getValues(i));
					}
					while (!(i == stop));
				}
			}
			if (secmetadata != null)
			{
				j = -1;
				stop2 = secmetadata.getCount() - 1;
				if (stop2 >= 0)
				{
					do
					{
						j++;
						headers.add("X-Container-Meta-" + secmetadata.getString(j) + ": ");
					}
					while (!(j == stop2));
				}
			}
			performPost(url, container.getAccount().getAuthorizationToken(), headers, "application/json", 204);
		}
		finally
		{
			Object[] headersHolder = {headers};
			SBUtils.freeAndNil(headersHolder);
		}
	}
	
	/**
	 * PUTs the object with every header built here, including the token, expects 201, then reads
	 * the stored state back with acquireObject. The result is objectInfo when one is given, else a
	 * new descriptor. Either way assign fills it from the fetched descriptor, which is freed in
	 * finally.
	 */
	public final TElOpenStackSwiftDataStorageObject uploadObject(TElOpenStackSwiftDataStorageContainer container, String name, String contentType, String contentDisposition, TElOpenStackSwiftInfo info, byte[] secMetadata, TElStream input, TElOpenStackSwiftDataStorageObject objectInfo)
	{
		TElOpenStackSwiftDataStorageObject result;
		TElStringList headers;
		TElOpenStackSwiftDataStorageObject uploaded;
		int j;
		int stop;
		String url = composeObjectUrl(container, name);
		headers = new TElStringList();
		try
		{
			headers.add("X-Auth-Token: " + container.getAccount().getAuthorizationToken());
			// Content-Length is the size that tryGetStreamSize reports for input.
			headers.add("Content-Length: " + SBStrUtils.intToStr(SBDataStorageUtils.tryGetStreamSize(input)));
			if (!SBStrUtils.stringIsEmpty(contentType))
				headers.add("Content-Type: " + contentType);
			if (!SBStrUtils.stringIsEmpty(contentDisposition))
				headers.add("Content-Disposition: " + contentDisposition);
			if (info != null)
			{
				j = -1;
				stop = info.getCount() - 1;
				if (stop >= 0)
				{
					do
					{
						j++;
						headers.add("X-Object-Meta-" + info.getNames(j) + ": " + info.getValues(j));
					}
					while (!(j == stop));
				}
			}
			if ((secMetadata != null) && ((secMetadata.length > 0)))
				headers.add("X-Object-Meta-" + FSecMetadataID + ": " + SBBufferUtils.binaryToString(secMetadata));
			performContentPut(url, headers, 201, input);
			uploaded = acquireObject(container, name);
			try
			{
				if (objectInfo == null)
					result = new TElOpenStackSwiftDataStorageObject(container);
				else
					result = objectInfo;
				try
				{
					result.assign(uploaded);
				}
				catch (Exception e)
				{
					// If assign fails, a descriptor created here is freed, so in liberal mode the
					// method returns null in that case. A caller-supplied objectInfo is returned
					// holding whatever assign had copied. Outside liberal mode the exception is
					// rethrown.
					if (objectInfo == null)
					{
						Object[] resultHolder = {result};
						SBUtils.freeAndNil(resultHolder);
						result = (TElOpenStackSwiftDataStorageObject)resultHolder[0];
					}
					if (!getLiberalMode())
						throw e;
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOpenStackSwiftDataStorage", "TElOpenStackSwiftDataStorage", "UploadObject", e);
				}
			}
			finally
			{
				Object[] uploadedHolder = {uploaded};
				SBUtils.freeAndNil(uploadedHolder);
			}
		}
		finally
		{
			Object[] headersHolder = {headers};
			SBUtils.freeAndNil(headersHolder);
		}
		return result;
	}
	
	/**
	 * Accepts 6 to 256 characters with no '/'. photos passes, pics fails on length, and a/bcdef
	 * fails on the slash. A null name counts as length 0 and fails.
	 */
	public final void validateContainerName(String name)
	{
		int len;
		len = (name == null) ? 0 : name.length();
		if ((len < 6) || (len > 256))
			throw new EElOpenStackSwiftDataStorageError(129040, "Invalid container name");
		if (SBStrUtils.stringIndexOf(name, invalidContainerNameCharacter) > 0)
			throw new EElOpenStackSwiftDataStorageError(129040, "Invalid container name");
	}
	
	/**
	 * Accepts 1 to 1024 characters with no control characters (codes below 32, or 127) and no
	 * backslash. '/' is allowed, but not at either end and not twice in a row, so a/b passes while
	 * /a, a/ and a//b fail.
	 */
	public final void validateObjectName(String name)
	{
		int len;
		int j;
		int stop;
		len = (name == null) ? 0 : name.length();
		if ((len < 1) || (len > 1024))
			throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
		j = 0;
		stop = len;
		if (j < stop)
		{
			do
			{
				j++;
				if ((name.charAt(j - 1) < 32) || (name.charAt(j - 1) == 127) || (name.charAt(j - 1) == '\\'))
					throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
			}
			while (!(j == stop));
		}
		if (name.charAt(1 - 1) == '/')
			throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
		if (name.charAt(len - 1) == '/')
			throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
		if (SBStrUtils.stringIndexOf(name, "//") > 0)
			throw new EElOpenStackSwiftDataStorageError(129040, "Invalid object name");
	}
	
	/**
	 * Upload callback. Each read of the source reports write progress with the processed count as
	 * it stood before this chunk, and then adds the chunk's byte count.
	 */
	public final void handleProxyAfterRead(DestructibleObject sender, long count)
	{
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed = FProxyProcessed + count;
	}
	
	/**
	 * Download callback. When the total is unknown (-1, as for a whole-object read), the first
	 * chunk takes it from the response's Content-Length and sends a 0 report before any bytes
	 * count. For a 1000-byte object arriving as 400 then 600 bytes, the reports are 0, 400 and
	 * 1000 of 1000.
	 */
	public final void handleProxyAfterWrite(DestructibleObject sender, long count)
	{
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHttpClient.getContentLength();
			if (FProxyProcessed == 0)
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}
		FProxyProcessed = FProxyProcessed + count;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}
	
	/**
	 * Lists the first page with no prefix, no delimiter and no limit.
	 */
	public final void list(TElOpenStackSwiftDataStorageContainer container, TElDataStorageObjectList objectList)
	{
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		list(container, objectList, emptyString2, emptyString, -1);
	}
	
	/**
	 * Collects the names of all containers the account listing returns, with no prefix.
	 */
	public final void listContainers(TElStringList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
	{
		String emptyString = SBStrUtils.EmptyString;
		listContainers(containerList, service, account, emptyString);
	}
	
	public final TElOpenStackSwiftDataStorageListState listInit(TElOpenStackSwiftDataStorageContainer container)
	{
		TElOpenStackSwiftDataStorageListState result;
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		result = listInit(container, emptyString2, emptyString);
		return result;
	}
	
	/**
	 * Fetches the next page without a limit.
	 */
	public final void listNext(TElOpenStackSwiftDataStorageListState listState, TElDataStorageObjectList objectList)
	{
		listNext(listState, objectList, -1);
	}
	
	/**
	 * Lists with the name as prefix and looks for an exact match among the results, because the
	 * prefix also returns longer names: for notes, the listing may hold both notes and notes.txt.
	 */
	public final boolean objectExists(TElOpenStackSwiftDataStorageContainer container, String name)
	{
		boolean result;
		TElDataStorageObjectList list;
		int i;
		int stop;
		list = new TElDataStorageObjectList();
		try
		{
			list(container, list, name, SBStrUtils.EmptyString, -1);
			i = -1;
			stop = list.getCount() - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					if (SBStrUtils.stringEquals(list.getObject(i).getName(), name))
					{
						result = true;
						return result;
					}
				}
				while (!(i == stop));
			}
			result = false;
		}
		finally
		{
			Object[] listHolder = {list};
			SBUtils.freeAndNil(listHolder);
		}
		return result;
	}
	
	/**
	 * Reads a range through dsReadBlock, which may hand back a security handler in the holder.
	 * That handler is freed here because nothing keeps it. readBytes is passed in and out through
	 * a one-element array.
	 */
	public final void readBlock(TElOpenStackSwiftDataStorageContainer container, String name, TElStream output, long offset, long length, TSBLong readBytes)
	{
		TElOpenStackSwiftObjectReadParams params;
		params = new TElOpenStackSwiftObjectReadParams(container, name);
		try
		{
			long[] readBytesHolder = {readBytes.value};
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadBlock(offset, length, output, readBytesHolder, null, params, handlers);
			readBytes.value = readBytesHolder[0];
			if (handlers[0] != null)
			{
				Object[] handlerHolder = {handlers[0]};
				SBUtils.freeAndNil(handlerHolder);
			}
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	/**
	 * Reads the whole object through dsReadObject; any security handler it hands back is freed
	 * here, since there is no descriptor to keep it.
	 */
	public final void readObject(TElOpenStackSwiftDataStorageContainer container, String name, TElStream output) throws ClassNotFoundException
	{
		TElOpenStackSwiftObjectReadParams params;
		params = new TElOpenStackSwiftObjectReadParams(container, name);
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = {null};
			dsReadObject(output, null, params, handlers);
			if (handlers[0] != null)
			{
				Object[] handlerHolder = {handlers[0]};
				SBUtils.freeAndNil(handlerHolder);
			}
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	/**
	 * Invokes a copy of the callback only when one is set, with cancel initialised to false. If
	 * the callback sets cancel, the running operation aborts with error 129042. Without a callback
	 * nothing is reported and nothing can cancel.
	 */
	public final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long total, long processed)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBDataStorageProgressFunc func = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if (func.method.method != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			func.invoke(operation, total, processed, null, cancel);
			if (TSBBoolean.assign(cancel))
				throw new EElOpenStackSwiftDataStorageError(129042, "Synchronous operation has been cancelled");
		}
	}
	
	/**
	 * Validates the name before anything is sent, wraps the arguments in a write params object and
	 * passes them with the security handler to dsWriteObject; the params are freed afterwards.
	 */
	public final void writeObject(TElOpenStackSwiftDataStorageContainer container, String name, TElStream input, String contentType, String contentDisposition, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		TElOpenStackSwiftObjectWriteParams params;
		validateObjectName(name);
		params = new TElOpenStackSwiftObjectWriteParams(container, name, contentType, contentDisposition, info);
		try
		{
			dsWriteObject(input, 0L, null, params, securityHandler);
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	/**
	 * Appends the URL-encoded container name to the account URL after one slash.
	 */
	public final String composeContainerUrl(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name)
	{
		String result;
		result = composeAccountUrl(service, account) + "/" + SBEncoding.urlEncode(name);
		return result;
	}
	
	/**
	 * Lists containers with the name as prefix and requires an exact match, since a prefix listing
	 * for logs can also return logs2.
	 */
	public final boolean containerExists(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name)
	{
		boolean result;
		TElOpenStackSwiftDataStorageContainerList accountContainers;
		int i;
		int stop;
		accountContainers = new TElOpenStackSwiftDataStorageContainerList(this);
		try
		{
			listContainers(accountContainers, service, account, name);
			i = -1;
			stop = accountContainers.getCount() - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					if (SBStrUtils.stringEquals(accountContainers.getContainer(i).getName(), name))
					{
						result = true;
						return result;
					}
				}
				while (!(i == stop));
			}
			result = false;
		}
		finally
		{
			Object[] containersHolder = {accountContainers};
			SBUtils.freeAndNil(containersHolder);
		}
		return result;
	}
	
	/**
	 * Checks service, account and name, then PUTs the container with optional ACL and metadata
	 * headers; 201 and 202 both count as success. The returned container comes from
	 * acquireContainer, which lists and HEADs it again, so the caller owns a fully loaded object.
	 */
	public final TElOpenStackSwiftDataStorageContainer createContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name, String acl, String writeAcl, TElOpenStackSwiftInfo info)
	{
		TElOpenStackSwiftDataStorageContainer result;
		String url;
		TElStringList headers;
		int i;
		int stop;
		if (service == null)
			throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
		if (account == null)
			throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
		validateContainerName(name);
		account.refreshToken(false);
		url = composeContainerUrl(service, account, name);
		headers = new TElStringList();
		try
		{
			if (!SBStrUtils.stringIsEmpty(acl))
				headers.add("X-Container-Read: " + acl);
			if (!SBStrUtils.stringIsEmpty(writeAcl))
				headers.add("X-Container-Write: " + writeAcl);
			if (info != null)
			{
				i = -1;
				stop = info.getCount() - 1;
				if (stop >= 0)
				{
					do
					{
						i++;
						headers.add("X-Container-Meta-" + info.getNames(i) + ": " + info.getValues(i));
					}
					while (!(i == stop));
				}
			}
			performPut(url, account.getAuthorizationToken(), headers, "application/json", new int[] {201, 202});
			result = acquireContainer(service, account, name);
		}
		finally
		{
			Object[] headersHolder = {headers};
			SBUtils.freeAndNil(headersHolder);
		}
		return result;
	}
	
	public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name, String contentType, String contentDisposition, TElOpenStackSwiftInfo info) throws ClassNotFoundException
	{
		TElOpenStackSwiftDataStorageObject result;
		result = createObject(container, name, contentType, contentDisposition, info, null);
		return result;
	}
	
	/**
	 * Wraps a stream for progress reporting. For an upload the HTTP client reads from the stream,
	 * so the after-read hook is set; for a download the client writes into it, so the after-write
	 * hook is set. The counters and the callback live on this instance, so a second transfer
	 * started before the first ends overwrites them.
	 */
	public final TElStream createProxyStream(TElStream inputStream, long total, boolean upload, TSBDataStorageProgressFunc progressFunc)
	{
		TElStream result;
		TElProxyStream stream;
		TSBDataStorageProgressFunc func = ProgressFuncCopier.copyProgressFunc(progressFunc);
		stream = new TElProxyStream(inputStream);
		if (!upload)
		{
			stream.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", 
			new Class[] {
			DestructibleObject.class, long.class}
			));
		}
		else
		{
			stream.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", 
			new Class[] {
			DestructibleObject.class, long.class}
			));
		}
		FProxyProcessed = 0;
		FProxyTotal = total;
		func.fpcDeepCopy(FProxyCurrProgressFunc);
		result = stream;
		return result;
	}
	
	/**
	 * DELETEs the container and expects 204; no container object is freed here.
	 */
	public final void deleteContainer(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String name)
	{
		if (service == null)
			throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
		if (account == null)
			throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
		account.refreshToken(false);
		performDelete(composeContainerUrl(service, account, name), account.getAuthorizationToken(), 204);
	}
	
	/**
	 * Deletes on the server and then releases the descriptor; the descriptor is not released if
	 * the delete throws.
	 */
	public final void deleteObject(TElOpenStackSwiftDataStorageObject objectInfo)
	{
		deleteObject(objectInfo.getContainer(), objectInfo.getName());
		releaseObject(objectInfo);
	}
	
	/**
	 * Closes the session first, so the buffer is detached and freed, then releases the token
	 * string. The client reference set through setHttpClient is only dropped, not freed.
	 */
	@Override
	public void Destroy()
	{
		closeSession();
		{
			String[] tokenHolder = new String[1];	
			tokenHolder[0] = FAuthorizationToken;
			SBUtils.releaseString(tokenHolder);
			FAuthorizationToken = tokenHolder[0];
		}
		FHttpClient = null;
		super.Destroy();
	}
	
	/**
	 * Accepts only base params carrying container and object name; anything else, including null,
	 * raises error 129030.
	 */
	@Override
	public TElCustomDataStorageObject dsAcquireObject(DestructibleObject parameters)
	{
		TElCustomDataStorageObject result;
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoReadInfo;
		dsStartOperation(operation);
		if ((parameters == null) || !(parameters instanceof TElOpenStackSwiftBaseParams))
			throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
		TElOpenStackSwiftBaseParams params = (TElOpenStackSwiftBaseParams)parameters;
		result = getObjectInfo(params.getContainer(), params.getObjectName());
		dsFinishOperation(operation);
		return result;
	}
	
	/**
	 * Takes container and name from base params when given, otherwise from the descriptor in
	 * objectInfo[0]. After a successful DELETE the descriptor, if any, is freed and the holder set
	 * to null, so the caller sees it cleared.
	 */
	@Override
	public void dsDeleteObject(TElCustomDataStorageObject[] objectInfo, DestructibleObject parameters)
	{
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoDelete;
		dsStartOperation(operation);
		TElOpenStackSwiftDataStorageContainer container;
		String objName;
		if (!(parameters instanceof TElOpenStackSwiftBaseParams))
		{
			if (!(objectInfo[0] instanceof TElOpenStackSwiftDataStorageObject))
				throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
			container = ((TElOpenStackSwiftDataStorageObject)objectInfo[0]).getContainer();
			objName = ((TElOpenStackSwiftDataStorageObject)objectInfo[0]).getName();
		}
		else
		{
			TElOpenStackSwiftBaseParams params = (TElOpenStackSwiftBaseParams)parameters;
			container = params.getContainer();
			objName = params.getObjectName();
		}
		performDelete(composeObjectUrl(container, objName), container.getAccount().getAuthorizationToken(), 204);
		dsFinishOperation(operation);
		if (objectInfo[0] != null)
		{
			Object[] objectHolder = {objectInfo[0]};
			SBUtils.freeAndNil(objectHolder);
			objectInfo[0] = (TElCustomDataStorageObject)objectHolder[0];
		}
	}
	
	/**
	 * Reads the security metadata stored under FSecMetadataID in the object's metadata. That
	 * storage is used only without embedded mode, so embedded mode raises 129027. Container and
	 * name come from the descriptor, else from base or read params.
	 */
	@Override
	public boolean dsGetSecMetadata(TElCustomDataStorageObject objectInfo, DestructibleObject parameters, byte[][] data)
	{
		boolean result;
		if (FEmbeddedMetadataMode)
			throw new EElOpenStackSwiftDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
		TElOpenStackSwiftDataStorageContainer container;
		String objName;
		if (!(objectInfo instanceof TElOpenStackSwiftDataStorageObject))
		{
			if (!(parameters instanceof TElOpenStackSwiftBaseParams))
			{
				if (!(parameters instanceof TElOpenStackSwiftObjectReadParams))
					throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
				TElOpenStackSwiftObjectReadParams readParams = (TElOpenStackSwiftObjectReadParams)parameters;
				container = readParams.getContainer();
				objName = readParams.getObjectName();
			}
			else
			{
				TElOpenStackSwiftBaseParams params = (TElOpenStackSwiftBaseParams)parameters;
				container = params.getContainer();
				objName = params.getObjectName();
			}
		}
		else
		{
			container = ((TElOpenStackSwiftDataStorageObject)objectInfo).getContainer();
			objName = ((TElOpenStackSwiftDataStorageObject)objectInfo).getName();
		}
		result = false;
		data[0] = SBUtils.emptyArray();
		try
		{
			TElOpenStackSwiftDataStorageObject info = getObjectInfo(container, objName);
			try
			{
				if (info != null)
				{
					// the first call only reports the required buffer size
					int[] size = {0};
					SBBufferUtils.stringToBinary(info.getInfo().valueByName(FSecMetadataID), data[0], size);
					data[0] = Arrays.copyOf(data[0], size[0]);
					// The second call fills the resized buffer, and the final copy trims it to the
					// byte count actually written.
					SBBufferUtils.stringToBinary(info.getInfo().valueByName(FSecMetadataID), data[0], size);
					data[0] = Arrays.copyOf(data[0], size[0]);
				}
			}
			finally
			{
				Object[] infoHolder = {info};
				SBUtils.freeAndNil(infoHolder);
			}
			result = true;
		}
		catch (Exception e)
		{
			// When defaultExceptionHandler does not call for a rethrow, the error is swallowed and
			// the method returns false.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
		return result;
	}
	
	/**
	 * Runs one listing page. The marker travels in params.FLastObjectName: it is read before
	 * internalList and written back after it, so listNext can start the next page from the same
	 * field.
	 */
	@Override
	public void dsList(DestructibleObject parameters, TElDataStorageObjectList objectList)
	{
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoList;
		dsStartOperation(operation);
		if (!(parameters instanceof TElOpenStackSwiftObjectListParams))
			throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
		TElOpenStackSwiftObjectListParams params = (TElOpenStackSwiftObjectListParams)parameters;
		String[] lastObjectName = new String[1];
		lastObjectName[0] = params.FLastObjectName;
		internalList(params.getContainer(), params.getPrefix(), params.getDelimiter(), params.getMaxObjectCount(), objectList, lastObjectName);
		params.FLastObjectName = lastObjectName[0];
		dsFinishOperation(operation);
	}
	
	/**
	 * Copies on the server side with a PUT carrying X-Copy-From. With copy params, source and
	 * destination come from them. With only a descriptor, the copy lands in the same container
	 * under the first free name from getNextKeyName, and each candidate costs one listing request.
	 * The destination name is validated, and the new object comes back through acquireObject.
	 */
	@Override
	public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject objectInfo, DestructibleObject parameters, byte[] secMetadata, boolean flag, TSBDataStorageProgressFunc progressFunc)
	{
		progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
		if (FEmbeddedMetadataMode && (secMetadata != null) && (secMetadata.length > 0))
			throw new EElOpenStackSwiftDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		dsStartOperation(TSBDataStorageOperation.dsoCopy);
		TElOpenStackSwiftDataStorageContainer srcContainer;
		String srcObjName;
		TElOpenStackSwiftDataStorageContainer destContainer;
		String destObjName;
		if (!(parameters instanceof TElOpenStackSwiftObjectCopyParams))
		{
			if (!(objectInfo instanceof TElOpenStackSwiftDataStorageObject))
				throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
			srcContainer = ((TElOpenStackSwiftDataStorageObject)objectInfo).getContainer();
			srcObjName = ((TElOpenStackSwiftDataStorageObject)objectInfo).getName();
			// pick the first copy name not yet used in the container
			int index = 0;
			boolean found = false;
			do
			{
				destObjName = getNextKeyName(srcObjName, index);
				if (!objectExists(srcContainer, destObjName))
					found = true;
				else
					index++;
			}
			while (!found);
			destContainer = srcContainer;
		}
		else
		{
			TElOpenStackSwiftObjectCopyParams params = (TElOpenStackSwiftObjectCopyParams)parameters;
			srcContainer = params.getSrcContainer();
			srcObjName = params.getSrcObjName();
			destContainer = params.getDestContainer();
			destObjName = params.getDestObjName();
		}
		validateObjectName(destObjName);
		String url = composeObjectUrl(destContainer, destObjName);
		TElStringList headers = new TElStringList();
		try
		{
			// The header value is container/object, URL-encoded as a whole; the PUT itself has no
			// body.
			headers.add("X-Copy-From: " + SBEncoding.urlEncode(srcContainer.getName() + "/" + srcObjName));
			performPut(url, destContainer.getAccount().getAuthorizationToken(), headers, "application/json", new int[] {201});
			return acquireObject(destContainer, destObjName);
		}
		finally
		{
			Object[] headersHolder = {headers};
			SBUtils.freeAndNil(headersHolder);
		}
	}
	
	/**
	 * Downloads through a proxy stream whose total is the requested length; a length of -1 leaves
	 * the total to be filled from Content-Length. parameters must be read params or null; with
	 * null, container and name come from the descriptor.
	 */
	@Override
	public void dsRawReadBlock(long position, long length, TElStream output, long[] readBytes, TElCustomDataStorageObject objectInfo, DestructibleObject parameters, TSBDataStorageProgressFunc progressFunc)
	{
		TElOpenStackSwiftObjectReadParams readParams;
		TElOpenStackSwiftDataStorageContainer container;
		String objName;
		TSBDataStorageProgressFunc func;
		func = ProgressFuncCopier.copyProgressFunc(progressFunc);
		readParams = ((TElOpenStackSwiftObjectReadParams)(parameters));
		if (readParams == null)
		{
			if (!(objectInfo instanceof TElOpenStackSwiftDataStorageObject))
				throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
			container = ((TElOpenStackSwiftDataStorageObject)objectInfo).getContainer();
			objName = ((TElOpenStackSwiftDataStorageObject)objectInfo).getName();
		}
		else
		{
			container = readParams.getContainer();
			objName = readParams.getObjectName();
		}
		TSBDataStorageOperation operation;
		operation = TSBDataStorageOperation.dsoRead;
		dsStartOperation(operation);
		TElStream proxyStream = createProxyStream(output, length, false, func);
		try
		{
			downloadObject(container, objName, position, length, proxyStream, ((TElOpenStackSwiftDataStorageObject)(objectInfo)));
		}
		finally
		{
			// The proxy is freed only when it is a separate object from output; output itself
			// stays with the caller.
			if (output != proxyStream)
			{
				Object[] proxyHolder = {proxyStream};
				SBUtils.freeAndNil(proxyHolder);
			}
		}
		// A zero-length body triggers no write callbacks, so one 0-of-0 report is sent here to
		// still signal progress.
		if (FHttpClient.getContentLength() == 0)
			reportProgress(func, operation, 0, 0);
		// readBytes receives the whole size of output, which equals the bytes read only when
		// output started empty.
		readBytes[0] = SBStreams.streamSize(output);
		dsFinishOperation(operation);
	}
	
	/**
	 * A whole-object read is a block read with offset and length -1, so no Range header is sent
	 * and the progress total comes from Content-Length.
	 */
	@Override
	public void dsRawReadObject(TElStream output, TElCustomDataStorageObject objectInfo, DestructibleObject parameters, TSBDataStorageProgressFunc progressFunc)
	{
		TSBDataStorageProgressFunc func = ProgressFuncCopier.copyProgressFunc(progressFunc);
		long[] totalRead = {0};
		dsRawReadBlock(-1, -1, output, totalRead, objectInfo, parameters, func);
	}
	
	/**
	 * Block writes are not offered; whole objects go through dsRawWriteObject.
	 */
	@Override
	public void dsRawWriteBlock(TElStream input, long offset, long size, byte[] currentHash, boolean isLastBlock, long[] writtenBytes, TElCustomDataStorageObject objectInfo, DestructibleObject parameters, TSBDataStorageProgressFunc progressFunc)
	{
		progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
		throw new EElOpenStackSwiftDataStorageError(129026, "Unsupported operation");
	}
	
	/**
	 * Uploads a whole object. In embedded mode a non-empty currentHash raises 129027; otherwise it
	 * is passed to uploadObject as the security metadata. A null parameters falls back to the
	 * descriptor's container, name, content type and metadata, with no content disposition.
	 */
	@Override
	public void dsRawWriteObject(TElStream input, long size, byte[] currentHash, TElCustomDataStorageObject objectInfo, DestructibleObject parameters, TSBDataStorageProgressFunc progressFunc)
	{
		TElOpenStackSwiftObjectWriteParams writeParams;
		TElOpenStackSwiftDataStorageContainer container;
		String objName;
		String contentType;
		String contentDisposition;
		TElOpenStackSwiftInfo info;
		TSBDataStorageProgressFunc func = ProgressFuncCopier.copyProgressFunc(progressFunc);
		if ((FEmbeddedMetadataMode) && (currentHash != null) && (currentHash.length > 0))
			throw new EElOpenStackSwiftDataStorageError(129027, "Attempt to access metadata files in embedded metadata mode");
		writeParams = ((TElOpenStackSwiftObjectWriteParams)(parameters));
		if (writeParams == null)
		{
			if (!(objectInfo instanceof TElOpenStackSwiftDataStorageObject))
				throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
			container = ((TElOpenStackSwiftDataStorageObject)objectInfo).getContainer();
			objName = ((TElOpenStackSwiftDataStorageObject)objectInfo).getName();
			contentType = ((TElOpenStackSwiftDataStorageObject)objectInfo).getContentType();
			contentDisposition = SBStrUtils.EmptyString;
			info = ((TElOpenStackSwiftDataStorageObject)objectInfo).getInfo();
		}
		else
		{
			container = writeParams.getContainer();
			objName = writeParams.getObjName();
			contentType = writeParams.getContentType();
			contentDisposition = writeParams.getContentDisposition();
			info = writeParams.getInfo();
		}
		// An empty or null content type becomes application/octet-stream.
		if ((contentType == null) || ((contentType.length() == 0)))
			contentType = "application/octet-stream";
		long sourceStreamSize = SBDataStorageUtils.tryGetStreamSize(input);
		// size only sets the progress total here. A value of 0, or one at or beyond the stream
		// size, becomes the stream size: size 0 on a 5000-byte stream gives 5000, and size 2000
		// stays 2000.
		if ((size <= 0) || (size >= sourceStreamSize))
			size = sourceStreamSize;
		TSBDataStorageOperation operation = TSBDataStorageOperation.dsoWrite;
		dsStartOperation(operation);
		TElStream proxyStream = createProxyStream(input, size, true, func);
		try
		{
			uploadObject(container, objName, contentType, contentDisposition, info, currentHash, proxyStream, ((TElOpenStackSwiftDataStorageObject)(objectInfo)));
		}
		finally
		{
			Object[] proxyHolder = {proxyStream};
			SBUtils.freeAndNil(proxyHolder);
		}
		dsFinishOperation(operation);
	}
	
	/**
	 * Frees the descriptor and sets the holder to null; anything other than a Swift object
	 * descriptor, including null, raises 129030.
	 */
	@Override
	public void dsReleaseObject(TElCustomDataStorageObject[] objectInfo, DestructibleObject parameters)
	{
		if (!(objectInfo[0] instanceof TElOpenStackSwiftDataStorageObject))
			throw new EElOpenStackSwiftDataStorageError(129030, "Bad parameters");
		Object[] objectHolder = {objectInfo[0]};
		SBUtils.freeAndNil(objectHolder);
		objectInfo[0] = (TElCustomDataStorageObject)objectHolder[0];
	}
	
	/**
	 * Security metadata cannot be written separately here; uploads carry it through
	 * dsRawWriteObject.
	 */
	@Override
	public void dsSetSecMetadata(byte[] data, TElCustomDataStorageObject objectInfo, DestructibleObject parameters)
	{
		throw new EElOpenStackSwiftDataStorageError(129026, "Unsupported operation");
	}
	
	public String getAuthorizationToken()
	{
		return FAuthorizationToken;
	}
	
	public String getDomainId()
	{
		return FDomainId;
	}
	
	public String getDomainName()
	{
		return FDomainName;
	}
	
	/**
	 * True from construction; setEmbeddedMetadataMode in this class always throws, so the mode
	 * can't be switched through the setter.
	 */
	@Override
	public boolean getEmbeddedMetadataMode()
	{
		return FEmbeddedMetadataMode;
	}
	
	public TElHTTPSClient getHTTPClient()
	{
		return FHttpClient;
	}
	
	public String getKeystoneURL()
	{
		return FKeystoneURL;
	}
	
	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}
	
	public String getPassword()
	{
		return FPassword;
	}
	
	public String getSecMetadataID()
	{
		return FSecMetadataID;
	}
	
	public java.util.Date getTokenExpiresAt()
	{
		return FTokenExpiresAt;
	}
	
	public String getTokenId()
	{
		return FTokenId;
	}
	
	public String getUserId()
	{
		return FUserId;
	}
	
	public String getUserName()
	{
		return FUserName;
	}
	
	/**
	 * Runs a single listing page with an empty marker; paging past it goes through listInit and
	 * listNext.
	 */
	public final void list(TElOpenStackSwiftDataStorageContainer container, TElDataStorageObjectList objectList, String prefix, String delimiter, int maxObjectCount)
	{
		TElOpenStackSwiftObjectListParams params;
		params = new TElOpenStackSwiftObjectListParams(container, prefix, delimiter, maxObjectCount);
		try
		{
			dsList(params, objectList);
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	/**
	 * Keeps only the container names; a null containerList still performs the request.
	 */
	public final void listContainers(TElStringList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String prefix)
	{
		TElOpenStackSwiftDataStorageContainerList accountContainers;
		int i;
		int stop;
		accountContainers = new TElOpenStackSwiftDataStorageContainerList(this);
		try
		{
			listContainers(accountContainers, service, account, prefix);
			if (containerList != null)
			{
				i = -1;
				stop = accountContainers.getCount() - 1;
				if (stop >= 0)
				{
					do
					{
						i++;
						containerList.add(accountContainers.getContainer(i).getName());
					}
					while (!(i == stop));
				}
			}
		}
		finally
		{
			Object[] containersHolder = {accountContainers};
			SBUtils.freeAndNil(containersHolder);
		}
	}
	
	/**
	 * Creates the paging state with prefix and delimiter; no request is made until listNext.
	 */
	public final TElOpenStackSwiftDataStorageListState listInit(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter)
	{
		TElOpenStackSwiftDataStorageListState result;
		result = new TElOpenStackSwiftDataStorageListState(container, prefix, delimiter);
		return result;
	}
	
	/**
	 * Fetches the page after the stored marker, then stores the new marker and marks the state as
	 * executed. Calling it once completed() reports true raises 129031.
	 */
	public final void listNext(TElOpenStackSwiftDataStorageListState listState, TElDataStorageObjectList objectList, int maxObjectCount)
	{
		TElOpenStackSwiftObjectListParams params;
		if (listState.completed())
			throw new EElOpenStackSwiftDataStorageError(129031, "Listing has been completed by previous calls");
		params = new TElOpenStackSwiftObjectListParams(listState.FContainer, listState.FPrefix, listState.FDelimiter, maxObjectCount, listState.FLastObjectName);
		try
		{
			dsList(params, objectList);
			listState.FLastObjectName = params.FLastObjectName;
			listState.FExecuted = true;
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	public final boolean objectExists(TElOpenStackSwiftDataStorageObject objectInfo)
	{
		boolean result;
		result = objectExists(objectInfo.getContainer(), objectInfo.getName());
		return result;
	}
	
	/**
	 * Keeps the security handler on the descriptor across calls. The descriptor's handler is
	 * passed in; if dsReadBlock returns a different one, the old one is freed and the new one
	 * stored, and the descriptor owns it from then on.
	 */
	public final void readBlock(TElOpenStackSwiftDataStorageObject objectInfo, TElStream output, long offset, long length, TSBLong readBytes)
	{
		TElOpenStackSwiftObjectReadParams params;
		TElCustomDataStorageSecurityHandler handler;
		handler = objectInfo.FHandler;
		if (handler == null)
			handler = null;
		params = new TElOpenStackSwiftObjectReadParams(objectInfo.getContainer(), objectInfo.getName());
		try
		{
			long[] readBytesHolder = {readBytes.value};
			TElCustomDataStorageSecurityHandler[] handlers = {handler};
			dsReadBlock(offset, length, output, readBytesHolder, objectInfo, null, handlers);
			readBytes.value = readBytesHolder[0];
			if (handlers[0] != null)
			{
				if (handlers[0] != objectInfo.FHandler)
				{
					if (objectInfo.FHandler != null)
					{
						Object[] handlerHolder = {objectInfo.FHandler};
						SBUtils.freeAndNil(handlerHolder);
						objectInfo.FHandler = (TElCustomDataStorageSecurityHandler)handlerHolder[0];
					}
					objectInfo.FHandler = handlers[0];
				}
			}
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	/**
	 * Same handler bookkeeping as the descriptor overload of readBlock, for a whole-object read
	 * through dsReadObject.
	 */
	public final void readObject(TElOpenStackSwiftDataStorageObject objectInfo, TElStream output) throws ClassNotFoundException
	{
		TElOpenStackSwiftObjectReadParams params;
		TElCustomDataStorageSecurityHandler handler;
		handler = objectInfo.FHandler;
		if (handler == null)
			handler = null;
		params = new TElOpenStackSwiftObjectReadParams(objectInfo.getContainer(), objectInfo.getName());
		try
		{
			TElCustomDataStorageSecurityHandler[] handlers = {handler};
			dsReadObject(output, objectInfo, params, handlers);
			if (handlers[0] != null)
			{
				if (handlers[0] != objectInfo.FHandler)
				{
					if (objectInfo.FHandler != null)
					{
						Object[] handlerHolder = {objectInfo.FHandler};
						SBUtils.freeAndNil(handlerHolder);
						objectInfo.FHandler = (TElCustomDataStorageSecurityHandler)handlerHolder[0];
					}
					objectInfo.FHandler = handlers[0];
				}
			}
		}
		finally
		{
			Object[] paramsHolder = {params};
			SBUtils.freeAndNil(paramsHolder);
		}
	}
	
	public void setDomainId(String domainId)
	{
		FDomainId = domainId;
	}
	
	public void setDomainName(String domainName)
	{
		FDomainName = domainName;
	}
	
	/**
	 * Always throws 129026, so embedded metadata mode stays as the constructor set it.
	 */
	@Override
	public void setEmbeddedMetadataMode(boolean value)
	{
		throw new EElOpenStackSwiftDataStorageError(129026, "Unsupported operation");
	}
	
	public void setKeystoneURL(String keystoneURL)
	{
		FKeystoneURL = keystoneURL;
	}
	
	public void setLiberalMode(boolean value)
	{
		FLiberalMode = value;
	}
	
	public void setPassword(String password)
	{
		FPassword = password;
	}
	
	public void setSecMetadataID(String secMetadataID)
	{
		FSecMetadataID = secMetadataID;
	}
	
	public void setTokenId(String tokenId)
	{
		FTokenId = tokenId;
	}
	
	public void setUserName(String userName)
	{
		FUserName = userName;
	}
	
	/**
	 * Writes with default content type, no content disposition and no metadata.
	 */
	public final void writeObject(TElOpenStackSwiftDataStorageContainer container, String name, TElStream input, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		writeObject(container, name, input, emptyString2, emptyString, (TElOpenStackSwiftInfo)null, securityHandler);
	}
	
	public final void writeObject(TElOpenStackSwiftDataStorageObject objectInfo, TElStream input, String contentType, String contentDisposition, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		TElOpenStackSwiftDataStorageContainer tempObjectVar = objectInfo.getContainer();	
		writeObject(tempObjectVar, objectInfo.getName(), input, contentType, contentDisposition, info, securityHandler);
	}
	
	public final void writeObject(TElOpenStackSwiftDataStorageObject objectInfo, TElStream input, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		TElOpenStackSwiftDataStorageContainer tempObjectVar = objectInfo.getContainer();	
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		writeObject(tempObjectVar, objectInfo.getName(), input, emptyString2, emptyString, (TElOpenStackSwiftInfo)null, securityHandler);
	}
	
	/**
	 * Creates a zero-byte object by writing an empty memory stream, unless overwriting is off and
	 * the name exists, which raises 129032. The returned descriptor comes from a fresh HEAD after
	 * the write.
	 */
	public final TElOpenStackSwiftDataStorageObject createObject(TElOpenStackSwiftDataStorageContainer container, String name, String contentType, String contentDisposition, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
	{
		TElOpenStackSwiftDataStorageObject result;
		TElMemoryStream strm;
		if ((!FOverwrite) && (objectExists(container, name)))
			throw new EElOpenStackSwiftDataStorageError(129032, "Object already exists");
		strm = new TElMemoryStream();
		try
		{
			writeObject(container, name, strm, contentType, contentDisposition, info, securityHandler);
			result = acquireObject(container, name);
		}
		finally
		{
			Object[] strmHolder = {strm};
			SBUtils.freeAndNil(strmHolder);
		}
		return result;
	}
	
	/**
	 * Returns the object names of the first listing page, with no prefix, delimiter or limit.
	 */
	public final String[] list(TElOpenStackSwiftDataStorageContainer container)
	{
		String[] result;
		result = new String[0];
		String emptyString = SBStrUtils.EmptyString;
		String emptyString2 = SBStrUtils.EmptyString;
		result = list(container, emptyString2, emptyString, -1);
		return result;
	}
	
	/**
	 * Refreshes the account token, GETs the account's container list as JSON with an optional
	 * prefix, and loads the array into containerList together with service and account. A response
	 * that isn't a JSON array raises 129060.
	 */
	public final void listContainers(TElOpenStackSwiftDataStorageContainerList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String prefix)
	{
		if (service == null)
			throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
		if (account == null)
			throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
		account.refreshToken(false);
		String url = composeAccountUrl(service, account) + "?" + "format=json";
		if (!SBStrUtils.stringIsEmpty(prefix))
			url = url + "&" + "prefix" + "=" + SBEncoding.urlEncode(prefix);
		TElJsonEntity response = performGet(url, account.getAuthorizationToken(), (TElStringList)null, "application/json", new int[] {200, 204});
		try
		{
			if (!(response instanceof TElJsonArray))
				throw new EElOpenStackSwiftDataStorageError(129060, "Invalid JSON response");
			if (containerList != null)
				containerList.loadFromJSON((TElJsonArray)response, service, account);
		}
		finally
		{
			Object[] responseHolder = {response};
			SBUtils.freeAndNil(responseHolder);
		}
	}
	
	public final void listContainers(TElOpenStackSwiftDataStorageContainerList containerList, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
	{
		listContainers(containerList, service, account, SBStrUtils.EmptyString);
	}
	
	public final String[] listNext(TElOpenStackSwiftDataStorageListState listState)
	{
		String[] result;
		result = new String[0];
		result = listNext(listState, -1);
		return result;
	}
	
	/**
	 * Fills a temporary object list, copies out the names in the order the server returned them,
	 * and frees the list.
	 */
	public final String[] list(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter, int maxObjectCount)
	{
		String[] result;
		result = new String[0];
		TElDataStorageObjectList objectList = new TElDataStorageObjectList();
		int i;
		int stop;
		try
		{
			list(container, objectList, prefix, delimiter, maxObjectCount);
			result = new String[objectList.getCount()];
			i = -1;
			stop = result.length - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					result[i] = objectList.getObject(i).getName();
				}
				while (!(i == stop));
			}
		}
		finally
		{
			Object[] listHolder = {objectList};
			SBUtils.freeAndNil(listHolder);
		}
		return result;
	}
	
	public final String[] listContainers(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
	{
		String[] result;
		result = new String[0];
		String emptyString = SBStrUtils.EmptyString;
		result = listContainers(service, account, emptyString);
		return result;
	}
	
	/**
	 * Same pattern for containers: a temporary container list is filled, its names copied out in
	 * order, and the list freed.
	 */
	public final String[] listContainers(TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account, String prefix)
	{
		String[] result;
		result = new String[0];
		TElOpenStackSwiftDataStorageContainerList containerList = new TElOpenStackSwiftDataStorageContainerList(this);
		int i;
		int stop;
		try
		{
			listContainers(containerList, service, account, prefix);
			result = new String[containerList.getCount()];
			i = -1;
			stop = result.length - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					result[i] = containerList.getContainer(i).getName();
				}
				while (!(i == stop));
			}
		}
		finally
		{
			Object[] containersHolder = {containerList};
			SBUtils.freeAndNil(containersHolder);
		}
		return result;
	}
	
	/**
	 * Fetches one page through the list-state overload and returns just the names; the state's
	 * marker is advanced as a side effect.
	 */
	public final String[] listNext(TElOpenStackSwiftDataStorageListState listState, int maxObjectCount)
	{
		String[] result;
		result = new String[0];
		TElDataStorageObjectList objectList = new TElDataStorageObjectList();
		int i;
		int stop;
		try
		{
			listNext(listState, objectList, maxObjectCount);
			result = new String[objectList.getCount()];
			i = -1;
			stop = result.length - 1;
			if (stop >= 0)
			{
				do
				{
					i++;
					result[i] = objectList.getObject(i).getName();
				}
				while (!(i == stop));
			}
		}
		finally
		{
			Object[] listHolder = {objectList};
			SBUtils.freeAndNil(listHolder);
		}
		return result;
	}
	
	/**
	 * Run from the static initializer; it has no body.
	 */
	public static void initTypedConsts()
	{
	}
	
}
