/*
 * Holds the parsed state of one incoming request on the server side: method, URL, version,
 * transfer and compression flags, and the authentication requirements and outcome.
 * isAuthenticated() combines the skip, require and authenticated flags with the linked session to
 * decide whether the request passes, with OAuth2 as an added condition. assign() and clone() carry
 * over only the version, method, custom method, URL and WebSocket flag.
 */
package obnorix.HTTPServer;

import app.crypto.support.EventSender;

import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.TElHTTPCustomRequestParams;
import obnorix.HTTPCommon.TSBHTTPMethod;

public class TElHTTPServerRequestParams extends TElHTTPCustomRequestParams
{
	protected String FCustomMethod;
	protected boolean FWebSocketRequest;
	protected TSBHTTPVersion FHTTPVersion;
	protected TSBHTTPMethod FMethod;
	protected String FMethodStr;
	protected String FURL;
	protected boolean FExpects100Continue;
	protected boolean FKeepAlive;
	protected boolean FChunked;
	protected boolean FIdentity;
	protected boolean FDeflated;
	protected boolean FGZipped;
	protected boolean FCompressed;
	protected boolean FPreferGzip;
	protected boolean FAcceptChunked;
	protected boolean FAcceptIdentity;
	protected boolean FAcceptCompression;
	protected boolean FAcceptDeflate;
	protected boolean FAcceptGZip;
	protected String FAuthMethod;
	protected long FContentReceived;
	protected boolean FRequireAuth;
	protected boolean FRequireOAuth2;
	protected boolean FSkipAuth;
	protected boolean FAuthenticated;
	protected boolean FTransferEncSet;
	protected boolean FInvalidTransferEnc;
	/**
	 * Session linked to this request; Destroy() leaves it alone, and isAuthenticated() reads its
	 * authenticated and OAuth2-authenticated flags.
	 */
	protected TElHTTPSession FSession;
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Fields not set here keep Java defaults: false for the other booleans, 0 for
	 * FContentReceived, and null for version, method and auth method.
	 */
	public TElHTTPServerRequestParams()
	{
		super();
		FURL = "";
		FCustomMethod = "";
		FWebSocketRequest = false;
		FSession = null;
		FRequireOAuth2 = false;
		FSkipAuth = false;
		FAuthenticated = false;
	}
	
	@Override
	public void Destroy()
	{
		FURL = "";
		FCustomMethod = "";
		super.Destroy();
	}
	
	@Override
	public void assign(EventSender Value)
	{
		// The base class copies its own fields first; the server-side fields follow only when
		// Value is of this class.
		super.assign(Value);
		if ((Value instanceof TElHTTPServerRequestParams))
		{
			{
				TElHTTPServerRequestParams val = (TElHTTPServerRequestParams) Value;
				setHTTPVersion(val.getHTTPVersion());
				setMethod(val.getMethod());
				setCustomMethod(val.getCustomMethod());
				setURL(val.getURL());
				// Session, auth flags and accept or encoding flags are not copied, so a clone
				// starts unauthenticated with no session.
				FWebSocketRequest = val.getWebSocketRequest();
			}
		}
	}
	
	@Override
	public EventSender clone()
	{
		EventSender result;
		TElHTTPServerRequestParams temp;
		temp = new TElHTTPServerRequestParams();
		temp.assign(this);
		result = temp;
		return result;
	}
	
	public boolean getAcceptChunked()
	{
		return FAcceptChunked;
	}
	
	public boolean getAcceptDeflate()
	{
		return FAcceptDeflate;
	}
	
	public boolean getAcceptGZip()
	{
		return FAcceptGZip;
	}
	
	public boolean getAcceptIdentity()
	{
		return FAcceptIdentity;
	}
	
	public String getAuthMethod()
	{
		return FAuthMethod;
	}
	
	public boolean getAuthenticated()
	{
		return FAuthenticated;
	}
	
	public boolean getChunked()
	{
		return FChunked;
	}
	
	public String getCustomMethod()
	{
		return FCustomMethod;
	}
	
	public boolean getExpects100Continue()
	{
		return FExpects100Continue;
	}
	
	public TSBHTTPVersion getHTTPVersion()
	{
		TSBHTTPVersion result;
		result = FHTTPVersion;
		return result;
	}
	
	public boolean getKeepAlive()
	{
		return FKeepAlive;
	}
	
	public TSBHTTPMethod getMethod()
	{
		TSBHTTPMethod result;
		result = FMethod;
		return result;
	}
	
	public boolean getPreferGzip()
	{
		return FPreferGzip;
	}
	
	public boolean getRequireAuth()
	{
		return FRequireAuth;
	}
	
	public boolean getRequireOAuth2()
	{
		return FRequireOAuth2;
	}
	
	public TElHTTPSession getSession()
	{
		return FSession;
	}
	
	public boolean getSkipAuth()
	{
		return FSkipAuth;
	}
	
	public String getURL()
	{
		return FURL;
	}
	
	public boolean getWebSocketRequest()
	{
		return FWebSocketRequest;
	}
	
	public final boolean isAuthenticated()
	{
		boolean result;
		TElHTTPSession session = null;
		// SkipAuth returns true at once, before the OAuth2 step, so it overrides both RequireAuth
		// and RequireOAuth2.
		result = FSkipAuth;
		if (result)
			return result;
		// Without RequireAuth, or with the request itself marked authenticated, the check passes;
		// otherwise an authenticated session is enough. Example: RequireAuth on, FAuthenticated
		// false and an authenticated session gives true, while the same with no session gives
		// false.
		if ((!getRequireAuth()) || (FAuthenticated))
			result = true;
		else
			if ((getRequireAuth()) && ((session = FSession) != null && session.getAuthenticated()))
				result = true;
			else
				if (getRequireAuth())
					result = false;
				else
					result = true;
		// OAuth2 is an extra requirement on top of the checks above and is read from FSession; with
		// no session it is not met. Example: RequireAuth on, session authenticated but not
		// OAuth2-authenticated, RequireOAuth2 on gives false.
		if ((result) && (FRequireOAuth2))
			if ((result) && (FSession != null) && (FSession.getOAuth2Authenticated()))
				result = true;
			else
				result = false;
		return result;
	}
	
	public void setAuthenticated(boolean value)
	{
		FAuthenticated = value;
	}
	
	public void setCustomMethod(String value)
	{
		FCustomMethod = value;
	}
	
	public void setExpects100Continue(boolean value)
	{
		FExpects100Continue = value;
	}
	
	public void setHTTPVersion(TSBHTTPVersion value)
	{
		FHTTPVersion = value;
	}
	
	public void setKeepAlive(boolean value)
	{
		FKeepAlive = value;
	}
	
	public void setMethod(TSBHTTPMethod value)
	{
		FMethod = value;
	}
	
	public void setRequireAuth(boolean value)
	{
		FRequireAuth = value;
	}
	
	public void setRequireOAuth2(boolean value)
	{
		FRequireOAuth2 = value;
	}
	
	public void setSession(TElHTTPSession value)
	{
		FSession = value;
	}
	
	public void setSkipAuth(boolean value)
	{
		FSkipAuth = value;
	}
	
	public void setURL(String value)
	{
		FURL = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
