package app.signing;

/// <summary>An interface class for handling validation events.</summary>
public interface ValidationEvents {
  /** Fired when a timestamp is requested. */
  public void fireTimestampRequest(String serverFileName, String serverAddress, String[] hashValue,
      boolean[] cancel);

  /** Fired to validate a TLS certificate. */
  public void fireTLSCertValidate(
      String serverFileName, String serverName, boolean[] certificateValid);

  /** Fired to pass a notification. */
  public void fireNotification(String serverFileName, String notificationString);
}
