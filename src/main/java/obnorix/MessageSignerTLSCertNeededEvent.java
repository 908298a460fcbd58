/*
 * Event holding a host and a CANames string for its source; both start as null.
 */
package obnorix;

public class MessageSignerTLSCertNeededEvent extends java.util.EventObject {

  public String host;

  public String CANames;

  public MessageSignerTLSCertNeededEvent(Object source) {
    super(source);
    host = null;
    CANames = null;
  }
}
