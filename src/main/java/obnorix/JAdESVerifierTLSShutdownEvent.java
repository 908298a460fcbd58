package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierTLSShutdownEvent record.
 *
 * The event is fired right before closing the TLS connection.
 */
public class JAdESVerifierTLSShutdownEvent extends java.util.EventObject {

  /**
   * 
   * The peer this component is connecting to.
   */
  public String host = null;

  /**
   * host stays null until assigned. The source must not be null.
   */
  public JAdESVerifierTLSShutdownEvent(Object source) {
    super(source);
  }
}
