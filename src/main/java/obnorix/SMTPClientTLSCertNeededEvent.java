package obnorix;

import java.util.EventObject;

/**
 * CANames arrives as one comma-separated string, not a list. Both fields start null.
 */
public class SMTPClientTLSCertNeededEvent extends EventObject {
  /**
   * Host name of server to use the certificate with.
   */
  public String host = null;

  /**
   * Comma-separated list of CA certificate names acceptable for the certificate.
   */
  public String CANames = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientTLSCertNeededEvent(Object source) {
    super(source);
  }
}
