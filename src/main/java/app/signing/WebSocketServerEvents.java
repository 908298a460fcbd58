/*
 * Event callbacks keyed by connection or stream id: GET requests, authentication attempts, text
 * and binary data with a first flag, connects, disconnects and keep-alive responses.
 */
package app.signing;

public interface WebSocketServerEvents extends ConnectionEventListener {

	/**
	 * unhandled is an array so that the implementation can write a flag back to the caller.
	 */
	public abstract void fireGetRequest(long id, String resource, boolean[] unhandled);

	public abstract void fireAuthAttempt(long id, String userName, String password, String authMethod, String challenge, String mayBeEmpty, boolean[] unhandled);

	public abstract void fireTextData(long streamId, String text, boolean first);

	public abstract void fireBinaryData(long streamId, byte[] data, boolean first);

	public abstract void fireWebSocketConnect(long connectionId, String requestUri, String protocolVersion, String mayBeBlank1, String mayBeBlank2);

	public abstract void fireWebSocketDisconnect(long connectionId);

	public abstract void fireKeepAliveResponse(long id);

}
