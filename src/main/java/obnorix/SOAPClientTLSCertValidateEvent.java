package obnorix;

import java.util.EventObject;

/**
 * accept defaults to false, so the certificate counts as untrusted unless a listener sets it.
 */
public class SOAPClientTLSCertValidateEvent extends EventObject {
  /**
   * Fully qualified name of the remote host.
   */
  public String serverHost = null;

  /**
   * IP address of the remote host.
   */
  public String serverIP = null;

  /**
   * True if the certificate can be trusted.
   */
  public boolean accept = false;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SOAPClientTLSCertValidateEvent(Object source) {
    super(source);
  }
}
