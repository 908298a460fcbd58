package obnorix;

import java.util.EventObject;

/**
 * host and CANames start null; this event declares no reply field.
 */
public class XAdESVerifierTLSCertNeededEvent extends EventObject {
  public XAdESVerifierTLSCertNeededEvent(Object source) {
    super(source);
  }
  /**
   * Host name (e.g. www.example.com) or IP address (e.g. 127.0.0.1).
   */
  public String host = null;
  /**
   * List of acceptable CA distinguished names.
   */
  public String CANames = null;
}
