package obnorix;

import java.util.EventObject;

/**
 * host is the only field, so there is nothing for a handler to answer.
 */
public class XAdESSignerTLSShutdownEvent extends EventObject {
  public XAdESSignerTLSShutdownEvent(Object source) {
    super(source);
  }
  /**
   * Host name (e.g. www.example.com) or IP address (e.g. 127.0.0.1)<br>
   */
  public String host = null;
}
