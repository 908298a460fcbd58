/*
 * Callback contract for error, notification and TLS lifecycle events. The boolean[] parameters let
 * a handler write a decision back, because arrays are passed by reference.
 */
package app.signing;

public interface OCSPManagerEvents {
	void fireError(int code, String message);

	void fireTLSCertNeeded(String successText, String cancelText);

	void fireTLSCertValidate(String successText, String cancelText, boolean[] acceptance);

	void fireTLSEstablished(String successText, String cancelText, String options, byte[] sessionId, boolean[] choice);

	void fireTLSHandshake(String options, boolean[] flag);

	void fireNotification(String caption, String text);

	void fireTLSPSK(String actionText, String instructions);

	void fireTLSShutdown(String successText);
}
