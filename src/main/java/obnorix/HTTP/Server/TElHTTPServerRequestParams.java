/*
 * Carries the parsed state of one incoming HTTP request: version, method, URL, WebSocket flag, a
 * link to its session, and flags for authentication and for negotiated transfer and content
 * encodings. isAuthenticated combines the skip flag, the request's own authentication, the
 * session's authentication and the OAuth2 requirement into one decision. assign and clone_2 copy
 * only the request line and the WebSocket flag on top of the base parameters.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTP.TElHTTPCustomRequestParams;
import obnorix.HTTP.TSBHTTPMethod;

public class TElHTTPServerRequestParams extends TElHTTPCustomRequestParams 
{	
	protected TSBHTTPVersion FHTTPVersion;
	protected TSBHTTPMethod FMethod;
	protected String FCustomMethod = "";
	protected String FMethodStr;
	protected String FURL = "";
	protected boolean FWebSocketRequest = false;

	/**
	 * Session the request belongs to, set through setSession. Destroy does not release it, and
	 * isAuthenticated reads its authentication flags when it is present.
	 */
	protected TElHTTPSession FSession = null;

	protected boolean FKeepAlive;

	protected String FAuthMethod;
	protected boolean FExpects100Continue;
	protected boolean FRequireAuth;
	protected boolean FAuthenticated;
	protected boolean FSkipAuth;

	protected boolean FRequireOAuth2 = false;

	protected boolean FAcceptCompression;

	protected boolean FAcceptDeflate;
	protected boolean FAcceptGZip;
	protected boolean FAcceptIdentity;
	protected boolean FTransferEncSet;

	protected boolean FChunked;
	protected boolean FCompressed;
	protected boolean FIdentity;
	protected boolean FPreferGzip;
	protected boolean FGZipped;
	protected boolean FDeflated;

	protected long FContentReceived;

	protected boolean FAcceptChunked;
	protected boolean FInvalidTransferEnc;

    @Override
	public void assign(DestructibleObject source) {
		// Session, authentication, keep-alive and encoding flags are not copied, so a copy made by
		// clone_2 starts with them at their defaults.
		if (source instanceof TElHTTPServerRequestParams) {
			TElHTTPServerRequestParams req = (TElHTTPServerRequestParams)source;
			super.assign(source);
			this.setHTTPVersion(req.getHTTPVersion());
			this.setMethod(req.getMethod());
			this.setCustomMethod(req.getCustomMethod());
			this.setURL(req.getURL());
			this.FWebSocketRequest = req.getWebSocketRequest();
		}
		else
			super.assign(source);
	}

	@Override
	public DestructibleObject clone_2() {
		TElHTTPServerRequestParams Result = new TElHTTPServerRequestParams();
		Result.assign(this);

		return Result;
	}

	@Override
	public void Destroy() {
		// The strings are reset to empty rather than null before the base class is destroyed.
		FURL = "";
		FCustomMethod = "";

		super.Destroy();
	}

	public boolean getAcceptChunked() {
		return FAcceptChunked;
	}

	public boolean getAcceptDeflate() {
		return FAcceptDeflate;
	}

	public boolean getAcceptGZip() {
		return FAcceptGZip;
	}

	public boolean getAcceptIdentity() {
		return FAcceptIdentity;
	}

	public String getAuthMethod() {
		return FAuthMethod;
	}

	public boolean getAuthenticated() {
		return FAuthenticated;
	}

	public boolean getChunked() {
		return FChunked;
	}

	public String getCustomMethod() {
		return FCustomMethod;
	}

	public boolean getExpects100Continue() {
		return FExpects100Continue;
	}

	public TSBHTTPVersion getHTTPVersion() {
		return FHTTPVersion;
	}

	public boolean getKeepAlive() {
		return FKeepAlive;
	}

	public TSBHTTPMethod getMethod() {
		return FMethod;
	}

	public String getMethodStr() {
		return FMethodStr;
	}

	public boolean getPreferGzip() {
		return FPreferGzip;
	}

	public boolean getRequireAuth() {
		return FRequireAuth;
	}

	public boolean getRequireOAuth2() {
		return FRequireOAuth2;
	}

	public TElHTTPSession getSession() {
		return FSession;
	}

	public boolean getSkipAuth() {
		return FSkipAuth;
	}

	public String getURL() {
		return FURL;
	}

	public boolean getWebSocketRequest() {
		return FWebSocketRequest;
	}

	public final boolean isAuthenticated() {
		boolean Result;
		// Skipping authentication overrides everything else, including the OAuth2 requirement.
		Result = FSkipAuth;
		if (Result)
			return Result;

		// With RequireAuth set, either the request's own flag or an authenticated session is
		// enough; without RequireAuth the request passes this stage. Example: RequireAuth true,
		// FAuthenticated false, and a session that is present but not authenticated gives false.
		if ((getRequireAuth()) && (FAuthenticated))
			Result = true;
		else
			if ((getRequireAuth()) && (FSession != null) && (FSession.getAuthenticated())) 
                Result = true;
			else
				if (getRequireAuth())
					Result = false;
				else
					Result = true;

		// Without a session the OAuth2 requirement is not met.
		if ((Result) && (FRequireOAuth2))
		{
			// Example: RequireAuth false and RequireOAuth2 true, with an authenticated session
			// whose OAuth2 flag is false, gives false, even though plain authentication was not
			// needed.
			if ((Result) && (FSession != null) && (FSession.getOAuth2Authenticated())) 
                Result = true;
			else
				Result = false;
		}

		return Result;
	}

	public void setAuthenticated(boolean value) {
		FAuthenticated = value;
	}

	public void setCustomMethod(String value) {
		FCustomMethod = value;
	}

	public void setExpects100Continue(boolean value) {
		FExpects100Continue = value;
	}

	public void setHTTPVersion(TSBHTTPVersion value) {
		FHTTPVersion = value;
	}

	public void setKeepAlive(boolean value) {
		FKeepAlive = value;
	}

	public void setMethod(TSBHTTPMethod value) {
		FMethod = value;
	}

	public void setRequireAuth(boolean value) {
		FRequireAuth = value;
	}

	public void setRequireOAuth2(boolean value) {
		FRequireOAuth2 = value;
	}

	public void setSession(TElHTTPSession value) {
		FSession = value;
	}

	public void setSkipAuth(boolean value) {
		FSkipAuth = value;
	}

	public void setURL(String value) {
		FURL = value;
	}
}
