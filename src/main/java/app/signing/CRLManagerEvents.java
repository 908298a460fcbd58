/*
 * Declares the callbacks raised during TLS setup, handshake and shutdown, plus general error and
 * notification reports. The boolean array parameters let the handler write a result or abort flag
 * back to the caller.
 */
package app.signing;

/* 
 * Callbacks for TLS, error and notification events */
public interface CRLManagerEvents
{

	void fireTLSCertValidate(
		String serverHost,
		String serverIP,
		boolean[] validationResult);
	
	void fireTLSCertNeeded(
		String serverHost,
		String serverIP);
		
	void fireTLSEstablished(
		String serverHost,
		String serverIP,
		String connectionInfo,
		byte[] sessionID,
		boolean[] abort);
	
	void fireTLSHandshake(
		String serverHost,
		boolean[] abort);
		
	void fireTLSPSK(
		String serverHost,
		String clientIdentityHint);
		
	void fireTLSShutdown(
		String serverHost);
	
	void fireError(
		int errorCode,
		String errorMessage);
	
	void fireNotification(
		String eventType,
		String eventText);

}
