/*
 * Holds the settings of an outgoing HTTP response: status code and reason phrase, the Server,
 * Location, Expires and Last-Modified values, and the choices for chunked transfer, compression,
 * keep-alive and range support. By default chunked transfer and range acceptance are on,
 * compression and keep-alive are off, and both dates start at the epoch. assign copies the status,
 * the header values and some transfer choices from another response, and clone_2 builds a fresh
 * instance through assign.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTP.TElHTTPParams;

public class TElHTTPServerResponseParams extends TElHTTPParams 
{
	protected int FStatusCode;
	protected String FReasonPhrase;
	protected String FServer;
	protected Date FLastModified = new Date(0);
	protected Date FExpires = new Date(0);
	protected String FLocation;

	protected boolean FUseChunkedTransfer = true;
	protected boolean FUseCompression;
	protected boolean FUseKeepAlive;
	protected boolean FAcceptRanges = true;

	protected boolean FRealCompressed;
	protected boolean FRealChunked;
	protected boolean FRealKeepAlive;

	protected TSBHTTPVersion FHTTPVersion;
	protected boolean FPreferGzip;
	protected boolean FGZipped;
	protected boolean FDeflated;
	protected int FCompLevel = -1;
	protected boolean FWebSocketResponse;

	public TElHTTPServerResponseParams() {
		super();
		// String fields start empty, so their getters return an empty string rather than null
		// before a value is set.
		FContentType = "";
		FLocation = "";
		FServer = "";
		FReasonPhrase = "";
		FWebSocketResponse = false;
	}
    
    @Override
	public void assign(DestructibleObject source) {
		super.assign(source);
		if (source instanceof TElHTTPServerResponseParams) {
			TElHTTPServerResponseParams resp = (TElHTTPServerResponseParams)source;

			// The compression settings, compression level, HTTP version, the FReal flags and the
			// WebSocket flag are not copied.
			this.FAcceptRanges = resp.FAcceptRanges;
			this.FUseChunkedTransfer = resp.FUseChunkedTransfer;
			this.FLocation = resp.getLocation();
			this.FStatusCode = resp.FStatusCode;

			// Dates are assigned by reference, so the copy and the source share the same mutable
			// Date objects.
			this.setExpires(resp.getExpires());
			this.setUseKeepAlive(resp.getUseKeepAlive());
			this.setLocation(resp.getLocation());
			this.setReasonPhrase(resp.getReasonPhrase());
			this.setServer(resp.getServer());
			this.setStatusCode(resp.getStatusCode());
			this.setLastModified(resp.getLastModified());
		}
		else
			super.assign(source);
	}

	public DestructibleObject clone_2() {
			TElHTTPServerResponseParams Result = new TElHTTPServerResponseParams();
			Result.assign(this);

			return Result;
		}

	public void Destroy() {
		// Strings are reset to empty before the base class is destroyed, and the dates are left as
		// they are.
		FLocation = "";
		FContentType = "";
		FServer = "";
		FReasonPhrase = "";

		super.Destroy();
	}

	public boolean getAcceptRanges() {
			return FAcceptRanges;
		}

	public int getCompressionLevel() {
			return FCompLevel;
		}

	public Date getExpires() {
			return FExpires;
		}

	public Date getLastModified() {
			return FLastModified;
		}

	public String getLocation() {
			return FLocation;
		}

	public String getReasonPhrase() {
			return FReasonPhrase;
		}

	public String getServer() {
			return FServer;
		}

	public int getStatusCode() {
			return FStatusCode;
		}

	public boolean getUseChunkedTransfer() {
			return FUseChunkedTransfer;
		}

	public boolean getUseCompression() {
			return FUseCompression;
		}

	public boolean getUseKeepAlive() {
			return FUseKeepAlive;
		}

	public boolean getWebSocketResponse() {
			return FWebSocketResponse;
		}

	public void setAcceptRanges(boolean value) {
			FAcceptRanges = value;
		}

	public void setCompressionLevel(int value) {
			FCompLevel = value;
		}

	/**
	 * The Date is stored by reference, so later changes to the caller's object show through
	 * getExpires.
	 */
	public void setExpires(Date value) {
			FExpires = value;
		}

	public void setLastModified(Date value) {
			FLastModified = value;
		}

	public void setLocation(String value) {
			FLocation = value;
		}

	public void setReasonPhrase(String value) {
			FReasonPhrase = value;
		}

	public void setServer(String value) {
			FServer = value;
		}

	/**
	 * Any int is stored without a range check and returned unchanged by getStatusCode.
	 */
	public void setStatusCode(int value) {
			FStatusCode = value;
		}

	public void setUseChunkedTransfer(boolean value) {
			FUseChunkedTransfer = value;
		}

	public void setUseCompression(boolean value) {
			FUseCompression = value;
		}

	public void setUseKeepAlive(boolean value) {
			FUseKeepAlive = value;
		}

	public void setWebSocketResponse(boolean value) {
			FWebSocketResponse = value;
		}
}
