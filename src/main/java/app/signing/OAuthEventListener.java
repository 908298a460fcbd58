/*
 * Callbacks for an OAuth flow: errors, browser launch, waiting, TLS steps and external signing.
 * Each boolean[] parameter is a one-element array, so the handler can write a decision back to the
 * caller.
 */
package app.signing;

public interface OAuthEventListener {
  void fireError(int errorCode, String message);
  void fireLaunchBrowser(String serverFile, boolean[] cancelled);
  void fireWait(int messageType, boolean[] aborted);
  void fireTLSCertNeeded(String host, String serverName);
  void fireTLSCertValidate(String hostname, String oidString, boolean[] validate);
  void fireTLSEstablished(String hostname, String version, String ciphersuite, byte[] parameters, boolean[] accept);
  void fireTLSHandshake(String hostname, boolean[] performHandshake);
  void fireTLSPSK(String hint, String identity);
  void fireTLSShutdown(String hostname);

  void fireExternalSign(
          String identifier, String fileName, String algorithm,
          String kind, String[] nonce);
}
