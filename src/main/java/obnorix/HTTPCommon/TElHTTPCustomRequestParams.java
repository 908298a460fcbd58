/*
 * Holds the request-side HTTP header values and credentials. Strings start empty, both dates start
 * at millisecond zero of the Java epoch, and each instance owns a TElHTTPRanges that Destroy
 * frees. assign copies another instance's values into this one, and clone builds a new instance
 * through assign. Getters return the stored references and setters store the given references, so
 * a Date or the ranges object is shared with whoever passes or fetches it.
 */
package obnorix.HTTPCommon;

import java.util.Date;

import app.crypto.support.EventSender;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElHTTPCustomRequestParams extends TElHTTPParams
{
	protected String FAccept;
	protected String FAcceptCharset;
	protected String FAcceptLanguage;
	protected String FAuthorization;
	protected String FConnection;
	protected String FFrom;
	protected String FHost;
	protected String FPassword;
	protected String FReferer;
	protected String FUserAgent;
	protected String FUsername;
	protected TElHTTPRanges FAcceptRanges;
	protected Date FIfModifiedSince;
	protected Date FIfUnmodifiedSince;
	protected String FIfMatch;
	protected String FIfNoneMatch;
	
	public TElHTTPCustomRequestParams()
	{
		super();
		FAccept = "";
		FAcceptCharset = "";
		FAcceptLanguage = "";
		FAuthorization = "";
		FConnection = "";
		FFrom = "";
		FHost = "";
		FPassword = "";
		FReferer = "";
		FUserAgent = "";
		FUsername = "";
		// Each instance starts with its own ranges object; assign copies the source's ranges into
		// it.
		FAcceptRanges = new TElHTTPRanges();
		FIfModifiedSince = new Date(0);
		FIfUnmodifiedSince = new Date(0);
		FIfNoneMatch = FIfMatch = SBStrUtils.EmptyString;
	}
	
	@Override
	public void Destroy()
	{
		Object[] rangesRef = new Object[] { FAcceptRanges };
		// freeAndNil takes the field through a one-element array, and the field is read back after
		// the call. Any later use of FAcceptRanges on this instance, including assign, depends on
		// that result.
		SBUtils.freeAndNil(rangesRef);
		FAcceptRanges = (TElHTTPRanges)rangesRef[0];
		FAccept = "";
		FAcceptCharset = "";
		FAcceptLanguage = "";
		FAuthorization = "";
		FConnection = "";
		FFrom = "";
		FHost = "";
		FPassword = "";
		FReferer = "";
		FUserAgent = "";
		FUsername = "";
		String[] ifMatchRef = new String[] { FIfMatch };
		SBUtils.releaseString(ifMatchRef);
		FIfMatch = ifMatchRef[0];
		String[] ifNoneMatchRef = new String[] { FIfNoneMatch };
		SBUtils.releaseString(ifNoneMatchRef);
		FIfNoneMatch = ifNoneMatchRef[0];
		// The base class is destroyed last, after this class's own fields are released.
		super.Destroy();
	}
	
	@Override
	public void assign(EventSender Source)
	{
		// Base fields are copied first. If Source is any other type, only they change.
		super.assign(Source);
		if (Source instanceof TElHTTPCustomRequestParams)
		{
			FAccept = ((TElHTTPCustomRequestParams)Source).FAccept;
			FAcceptCharset = ((TElHTTPCustomRequestParams)Source).FAcceptCharset;
			FAcceptLanguage = ((TElHTTPCustomRequestParams)Source).FAcceptLanguage;
			FAuthorization = ((TElHTTPCustomRequestParams)Source).FAuthorization;
			FConnection = ((TElHTTPCustomRequestParams)Source).FConnection;
			// The ranges are copied into this object's own TElHTTPRanges. The Date fields below
			// share their instances.
			FAcceptRanges.assign(((TElHTTPCustomRequestParams)Source).FAcceptRanges);
			FHost = ((TElHTTPCustomRequestParams)Source).FHost;
			FFrom = ((TElHTTPCustomRequestParams)Source).FFrom;
			FIfMatch = ((TElHTTPCustomRequestParams)Source).FIfMatch;
			FIfModifiedSince = ((TElHTTPCustomRequestParams)Source).FIfModifiedSince;
			FIfNoneMatch = ((TElHTTPCustomRequestParams)Source).FIfNoneMatch;
			FIfUnmodifiedSince = ((TElHTTPCustomRequestParams)Source).FIfUnmodifiedSince;
			FUsername = ((TElHTTPCustomRequestParams)Source).FUsername;
			FPassword = ((TElHTTPCustomRequestParams)Source).FPassword;
			FReferer = ((TElHTTPCustomRequestParams)Source).FReferer;
			FUserAgent = ((TElHTTPCustomRequestParams)Source).FUserAgent;
		}
	}
	
	/**
	 * The new object shares the dates with this one, because assign copies their references; the
	 * ranges are copied.
	 */
	@Override
	public EventSender clone()
	{
		TElHTTPCustomRequestParams result = new TElHTTPCustomRequestParams();
		result.assign(this);
		return result;
	}
	
	public String getAccept()
	{
		return FAccept;
	}
	
	public String getAcceptCharset()
	{
		return FAcceptCharset;
	}
	
	public String getAcceptLanguage()
	{
		return FAcceptLanguage;
	}
	
	/**
	 * Returns the owned ranges object itself. Changes made through it affect this instance, and
	 * Destroy frees it.
	 */
	public TElHTTPRanges getAcceptRanges()
	{
		return FAcceptRanges;
	}
	
	public String getAuthorization()
	{
		return FAuthorization;
	}
	
	public String getConnection()
	{
		return FConnection;
	}
	
	public String getFrom()
	{
		return FFrom;
	}
	
	public String getHost()
	{
		return FHost;
	}
	
	public String getIfMatch()
	{
		return FIfMatch;
	}
	
	public Date getIfModifiedSince()
	{
		return FIfModifiedSince;
	}
	
	public String getIfNoneMatch()
	{
		return FIfNoneMatch;
	}
	
	public Date getIfUnmodifiedSince()
	{
		return FIfUnmodifiedSince;
	}
	
	public String getPassword()
	{
		return FPassword;
	}
	
	public String getReferer()
	{
		return FReferer;
	}
	
	public String getUserAgent()
	{
		return FUserAgent;
	}
	
	public String getUsername()
	{
		return FUsername;
	}
	
	public void setAccept(String Value)
	{
		FAccept = Value;
	}
	
	public void setAcceptCharset(String Value)
	{
		FAcceptCharset = Value;
	}
	
	public void setAcceptLanguage(String Value)
	{
		FAcceptLanguage = Value;
	}
	
	public void setAuthorization(String Value)
	{
		FAuthorization = Value;
	}
	
	public void setConnection(String Value)
	{
		FConnection = Value;
	}
	
	public void setFrom(String Value)
	{
		FFrom = Value;
	}
	
	public void setHost(String Value)
	{
		FHost = Value;
	}
	
	public void setIfMatch(String Value)
	{
		FIfMatch = Value;
	}
	
	public void setIfModifiedSince(Date Value)
	{
		// The caller's Date instance is stored, so mutating it later changes this value too.
		FIfModifiedSince = Value;
	}
	
	public void setIfNoneMatch(String Value)
	{
		FIfNoneMatch = Value;
	}
	
	public void setIfUnmodifiedSince(Date Value)
	{
		FIfUnmodifiedSince = Value;
	}
	
	public void setPassword(String Value)
	{
		FPassword = Value;
	}
	
	public void setReferer(String Value)
	{
		FReferer = Value;
	}
	
	public void setUserAgent(String Value)
	{
		FUserAgent = Value;
	}
	
	public void setUsername(String Value)
	{
		FUsername = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
