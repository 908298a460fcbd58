/*
 * firePasswordNeeded returns a password and a cancel choice through its array parameters.
 */
package app.signing;

public interface NotificationListener {
   void fireNotification(String eventId, String eventParam);

   void firePasswordNeeded(String neededFor, String[] password, boolean[] cancel);
}
