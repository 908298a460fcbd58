/*
 * Event with serverHost and serverIP strings, both starting null, and an accept flag that starts
 * false.
 */
package obnorix;

public class MessageSignerTLSCertValidateEvent extends java.util.EventObject {

  public String serverHost;

  public String serverIP;

  public boolean accept;

  public MessageSignerTLSCertValidateEvent(Object source) {
    super(source);
    serverHost = null;
    serverIP = null;
    accept = false;
  }
}
