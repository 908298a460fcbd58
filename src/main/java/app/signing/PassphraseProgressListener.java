/*
 * Declares a progress callback and a key passphrase request, each taking array arguments.
 */
package app.signing;

public interface PassphraseProgressListener {
   void fireProgress(long current, long total, boolean[] cancel);

   void fireKeyPassphraseNeeded(String keyId, String userId, boolean mainKey, String[] passphrase, boolean[] skip);
}
