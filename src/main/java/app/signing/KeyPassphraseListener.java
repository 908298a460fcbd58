/*
 * Callback for requesting a key passphrase, where the array parameters carry the passphrase and
 * cancel flag back.
 */
package app.signing;

public interface KeyPassphraseListener {
  void fireKeyPassphraseNeeded(String requestName, String value, boolean retry, String[] passphrase, boolean[] cancel);
}
