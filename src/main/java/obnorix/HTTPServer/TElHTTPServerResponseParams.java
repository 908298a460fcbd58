/*
 * Holds the settings a server uses to build an HTTP response: status code and reason phrase,
 * location, server name, expiry and last-modified dates, and switches for ranges, chunking,
 * compression and keep-alive. The constructor sets defaults, turning chunked transfer and ranges
 * on. assign() copies a fixed subset of these fields from another response and clone() is built on
 * it, so the other fields keep the new object's defaults.
 */
package obnorix.HTTPServer;

import java.util.Date;

import app.crypto.support.EventSender;

import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPCommon.TElHTTPParams;

public class TElHTTPServerResponseParams extends TElHTTPParams
{
	protected Date FLastModified;
	protected Date FExpires;
	protected boolean FAcceptRanges;
	protected boolean FUseChunkedTransfer;
	protected boolean FUseCompression;
	protected boolean FUseKeepAlive;
	protected boolean FRealKeepAlive;
	protected boolean FRealChunked;
	protected boolean FRealCompressed;
	protected int FCompLevel;
	protected boolean FDeflated;
	protected boolean FGZipped;
	protected boolean FPreferGzip;
	protected int FStatusCode;
	protected String FLocation;
	protected String FServer;
	protected TSBHTTPVersion FHTTPVersion;
	protected String FReasonPhrase;
	protected boolean FWebSocketResponse;
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElHTTPServerResponseParams()
	{
		super();
		// Both dates start as a Date of 0 milliseconds rather than null.
		FLastModified = new Date(0);
		FExpires = new Date(0);
		FUseChunkedTransfer = true;
		FAcceptRanges = true;
		// Compression level stays -1 until setCompressionLevel() is called.
		FCompLevel = -1;
		FLocation = "";
		// FContentType comes from the base class; it is set to empty here and again in Destroy().
		FContentType = "";
		FServer = "";
		FReasonPhrase = "";
		FWebSocketResponse = false;
	}
	
	@Override
	public void Destroy()
	{
		FLocation = "";
		FContentType = "";
		FServer = "";
		FReasonPhrase = "";
		super.Destroy();
	}
	
	@Override
	public void assign(EventSender Value)
	{
		super.assign(Value);
		if ((Value instanceof TElHTTPServerResponseParams))
			{
				TElHTTPServerResponseParams httpServerResp;
				httpServerResp = (TElHTTPServerResponseParams)Value;
				// Compression settings and level, the WebSocket flag and the version are not
				// copied here.
				FAcceptRanges = httpServerResp.FAcceptRanges;
				FUseChunkedTransfer = httpServerResp.FUseChunkedTransfer;
			
				FLocation = httpServerResp.getLocation();
				FStatusCode = httpServerResp.FStatusCode;
				// The Date objects are shared by reference, so changing one in place also changes
				// it in the source.
				setExpires(httpServerResp.getExpires());
				setUseKeepAlive(httpServerResp.getUseKeepAlive());
				setLocation(httpServerResp.getLocation());
				setReasonPhrase(httpServerResp.getReasonPhrase());
				setServer(httpServerResp.getServer());
				setStatusCode(httpServerResp.getStatusCode());
				setLastModified(httpServerResp.getLastModified());
			}
		else
			super.assign(Value);
	}
	
	@Override
	public EventSender clone()
	{
		EventSender result;
		TElHTTPServerResponseParams temp;
		temp = new TElHTTPServerResponseParams();
		temp.assign(this);
		result = temp;
		return result;
	}
	
	public boolean getAcceptRanges()
	{
		return FAcceptRanges;
	}
	
	public int getCompressionLevel()
	{
		return FCompLevel;
	}
	
	public Date getExpires()
	{
		return FExpires;
	}
	
	public Date getLastModified()
	{
		return FLastModified;
	}
	
	public String getLocation()
	{
		return FLocation;
	}
	
	public String getReasonPhrase()
	{
		return FReasonPhrase;
	}
	
	public String getServer()
	{
		return FServer;
	}
	
	public int getStatusCode()
	{
		return FStatusCode;
	}
	
	public boolean getUseChunkedTransfer()
	{
		return FUseChunkedTransfer;
	}
	
	public boolean getUseCompression()
	{
		return FUseCompression;
	}
	
	public boolean getUseKeepAlive()
	{
		return FUseKeepAlive;
	}
	
	public boolean getWebSocketResponse()
	{
		return FWebSocketResponse;
	}
	
	public void setAcceptRanges(boolean value)
	{
		FAcceptRanges = value;
	}
	
	public void setCompressionLevel(int value)
	{
		FCompLevel = value;
	}
	
	public void setExpires(Date value)
	{
		FExpires = value;
	}
	
	public void setLastModified(Date value)
	{
		FLastModified = value;
	}
	
	public void setLocation(String value)
	{
		FLocation = value;
	}
	
	public void setReasonPhrase(String value)
	{
		FReasonPhrase = value;
	}
	
	public void setServer(String value)
	{
		FServer = value;
	}
	
	public void setStatusCode(int value)
	{
		// Stored as given, with no range check on the code.
		FStatusCode = value;
	}
	
	public void setUseChunkedTransfer(boolean value)
	{
		FUseChunkedTransfer = value;
	}
	
	public void setUseCompression(boolean value)
	{
		FUseCompression = value;
	}
	
	public void setUseKeepAlive(boolean value)
	{
		FUseKeepAlive = value;
	}
	
	public void setWebSocketResponse(boolean value)
	{
		FWebSocketResponse = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
