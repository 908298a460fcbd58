package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBObjectList;

/**
 * Parameters of an HTTP/S client request
 * 
 */
public class TElHTTPSClientParams extends DestructibleObject {

	/**
	 * HTTP/S request method
	 */
	protected int FRequestMethod;
	/**
	 * Request URL
	 */
	protected String FURL;
	/**
	 * Request content type
	 */
	protected String FContentType;
	/**
	 * Request content length
	 */
	protected long FContentLength;
	/**
	 * Allow redirection
	 */
	protected boolean FAllowRedirection;
	/**
	 * Instructs user class to reconnect to the server on next transfer
	 */
	protected boolean FDoReconnect;
	/**
	 * Instructs user class to redirect data to a new stream
	 */
	protected boolean FIntoDataRedirection;
	/**
	 * Sent streams
	 */
	protected TSBObjectList FSentStreams;
	/**
	 * Source streams
	 */
	protected TSBObjectList FDataStreams;
	/**
	 * Relocation URL (if HTTP/S client redirection is desired)
	 */
	protected String FRelocationURL;
	/**
	 * New URL to redirect the client to (if redirection is desired)
	 */
	protected String FNewURL;
	/**
	 * Status code to return to client
	 */
	protected int FServerStatusCode;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Initialize unit
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Allow redirection
	 */
	public boolean getAllowRedirection() {
		boolean result;
		result = this.FAllowRedirection;
		return result;
	}

	/**
	 * Request content length
	 */
	public long getContentLength() {
		// No constructor sets fields here, so the length is 0 until set. This differs from the -1
		// start value in TElHTTPParams.
		long result;
		result = this.FContentLength;
		return result;
	}

	/**
	 * Request content type
	 */
	public String getContentType() {
		String result;
		result = this.FContentType;
		return result;
	}

	/**
	 * Source streams
	 */
	public TSBObjectList getDataStreams() {
		// This is null until setDataStreams is called. The stored list is returned as is.
		TSBObjectList result;
		result = this.FDataStreams;
		return result;
	}

	/**
	 * Instructs user class to reconnect to the server on next transfer
	 */
	public boolean getDoReconnect() {
		boolean result;
		result = this.FDoReconnect;
		return result;
	}

	/**
	 * Instructs user class to redirect data to a new stream
	 */
	public boolean getIntoDataRedirection() {
		boolean result;
		result = this.FIntoDataRedirection;
		return result;
	}

	/**
	 * New URL to redirect the client to (if redirection is desired)
	 */
	public String getNewURL() {
		String result;
		result = this.FNewURL;
		return result;
	}

	/**
	 * Relocation URL (if HTTP/S client redirection is desired)
	 */
	public String getRelocationURL() {
		String result;
		result = this.FRelocationURL;
		return result;
	}

	/**
	 * HTTP/S request method
	 */
	public int getRequestMethod() {
		// The method code is stored as given, with no check against any set of values.
		int result;
		result = this.FRequestMethod;
		return result;
	}

	/**
	 * Sent streams
	 */
	public TSBObjectList getSentStreams() {
		TSBObjectList result;
		result = this.FSentStreams;
		return result;
	}

	/**
	 * Status code to return to client
	 */
	public int getServerStatusCode() {
		int result;
		result = this.FServerStatusCode;
		return result;
	}

	/**
	 * Request URL
	 */
	public String getURL() {
		String result;
		// The URL and the other strings are null until set.
		result = this.FURL;
		return result;
	}

	/**
	 * Allow redirection
	 */
	public void setAllowRedirection(boolean newAllowRedirection) {
		this.FAllowRedirection = newAllowRedirection;
	}

	/**
	 * Request content length
	 */
	public void setContentLength(long newContentLength) {
		this.FContentLength = newContentLength;
	}

	/**
	 * Request content type
	 */
	public void setContentType(String newContentType) {
		this.FContentType = newContentType;
	}

	/**
	 * Source streams
	 */
	public void setDataStreams(TSBObjectList newDataStreams) {
		// Only the reference is stored. A previous list is not freed, and this class has no
		// Destroy that would free it.
		this.FDataStreams = newDataStreams;
	}

	/**
	 * Instructs user class to reconnect to the server on next transfer
	 */
	public void setDoReconnect(boolean newDoReconnect) {
		this.FDoReconnect = newDoReconnect;
	}

	/**
	 * Instructs user class to redirect data to a new stream
	 */
	public void setIntoDataRedirection(boolean newIntoDataRedirection) {
		this.FIntoDataRedirection = newIntoDataRedirection;
	}

	/**
	 * New URL to redirect the client to (if redirection is desired)
	 */
	public void setNewURL(String newNewURL) {
		this.FNewURL = newNewURL;
	}

	/**
	 * Relocation URL (if HTTP/S client redirection is desired)
	 */
	public void setRelocationURL(String newRelocationURL) {
		this.FRelocationURL = newRelocationURL;
	}

	/**
	 * HTTP/S request method
	 */
	public void setRequestMethod(int newRequestMethod) {
		this.FRequestMethod = newRequestMethod;
	}

	/**
	 * Sent streams
	 */
	public void setSentStreams(TSBObjectList newSentStreams) {
		// Only the reference is stored, and this object never frees the list.
		this.FSentStreams = newSentStreams;
	}

	/**
	 * Status code to return to client
	 */
	public void setServerStatusCode(int newServerStatusCode) {
		// The status code is stored without any range check.
		this.FServerStatusCode = newServerStatusCode;
	}

	/**
	 * Request URL
	 */
	public void setURL(String newURL) {
		this.FURL = newURL;
	}
}
