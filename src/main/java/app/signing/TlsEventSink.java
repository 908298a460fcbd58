/*
 * Callback interface for task start, chain validation, chain element download, errors,
 * notifications, timestamp requests and TLS connection events. The array parameters let the
 * implementation return a status, verdict, TSA address, force, cancel or abort flag to the caller.
 */
package app.signing;

public interface TlsEventSink {
  void fireStart(int taskIndex, int task, boolean preventChallenge, boolean[] cancel);
  void fireChainValidationProgress(String certID, String issuerCertID, String field, int[] status);
  void fireChainElementNeeded(int taskIndex, String certID, String issuerCertID);
  void fireChainElementDownload(int taskIndex, String url, String certID, String status, int[] verdict);
  void fireError(int errorCode, String description);
  void fireNotification(String code, String propertyName);
  void fireTimestampRequest(String host, String hash, String[] tsa, boolean[] force);
  void fireTLSCertValidate(String host, String port, boolean[] validate);
  void fireTLSCertNeeded(String host, String port);
  void fireTLSEstablished(String host, String port, String version, byte[] cipherSuite, boolean[] abort);
  void fireTLSHandshake(String host, boolean[] success);
  void fireTLSShutdown(String host);
}
