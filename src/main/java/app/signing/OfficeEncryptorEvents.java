/*
 * Callback interface that receives a notification message together with a timestamp string.
 */
package app.signing;

public interface OfficeEncryptorEvents {
    void fireNotification(String notificationMessage, String timestamp);
}
