/*
 * Declares the callbacks an HTTP server raises for each connection, keyed by a connection id.
 * There is one callback for each request method, plus notifications for prepared headers,
 * authentication, resource access and file errors. Handlers report back through the boolean and
 * string arrays.
 */
package app.signing;

public interface HTTPServerEvents extends ConnectionEventListener {
	void fireGetRequest(long connId, String url, boolean[] accept);
	
	void fireHeadRequest(long connId, String url, boolean[] accept);
	
	void fireOptionsRequest(long connId, String url, boolean[] accept);
	
	void firePostRequest(long connId, String url, boolean[] accept);
	
	void firePutRequest(long connId, String url, boolean[] accept);
	
	void fireDeleteRequest(long connId, String url, boolean[] accept);
	
	void fireTraceRequest(long connId, String url, boolean[] accept);
	
	/**
	 * Carries the method name for requests outside the fixed set of methods.
	 */
	void fireCustomRequest(long connId, String url, String command, boolean[] accept);
	
	void fireHeadersPrepared(long connId);
	
	void fireAuthAttempt(long connId, String url, String user, String password, String authType, String authWWW, boolean[] accept);
	
	void fireResourceAccess(long connId, String url, String authType, boolean[] accept, String[] headers);
	
	void fireFileError(long connId, String url, int errorCode);
}
