/*
 * Declares callbacks for a decryption password request and for typed notifications.
 */
package app.signing;

public interface DocumentListener {
	void fireDecryptionPasswordNeeded(boolean[] skip);

	void fireNotification(String notificationType, String remark);
}
