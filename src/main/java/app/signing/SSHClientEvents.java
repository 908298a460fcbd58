/*
 * Callback contract for an SSH client covering connection, authentication, banners, command
 * execution, data transfer, host keys, errors and disconnection.
 */
package app.signing;

/**
 * SSH client callbacks. Array parameters are one-element slots the handler can fill to pass
 * values back.
 */
public interface SSHClientEvents
{
	void fireAuthAttempt(int status);

	void fireAuthFailed(int progress);

	void fireAuthSucceeded();

	/**
	 * The banner arrives as raw bytes; decoding is left to the handler.
	 */
	void fireBanner(byte[] message, byte[] date);

	void fireCommandCompleted(String command, int status, String returnData, String returnCode);

	void fireCommandStart(String command);

	void fireConnect();

	void fireDataReceived(int len, int elapsed, int errorCode);

	void fireDataSent(int length, int total);

	void fireDisconnect(int secretKey);

	void fireError(int errorCode, String errorMessage);

	void fireKnownKeyReceived(String errorMessage, int len, String certMessage);

	void firePasswordChangeRequest(String verifyCertificate, String prompt[], boolean[] keyBytes);

	void firePrivateKeyNeeded(boolean[] isValid);

	/**
	 * Unlike the boolean slots elsewhere, this callback's writable slot is an int array.
	 */
	void fireUnknownKeyReceived(String verifyCertificate, int encryptCertificate, String prompt, int prompts[]);
}
