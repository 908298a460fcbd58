/*
 * Callback contract for document-loaded, encryption and name/value notification events; two
 * callbacks take a boolean array.
 */
package app.signing;

public interface DocumentEvents {
   void fireDocumentLoaded(boolean[] result);

   void fireEncrypted(boolean flag, String name, byte[] data, byte[] keyData, boolean valid, boolean[] result);

   void fireNotification(String name, String value);
}
