/*
 * Event passing an intercepted operation's numeric id, string id and object to listeners.
 */
package obnorix;

public class MessageTimestampVerifierSupercoreInterceptEvent extends java.util.EventObject {

  public int opId;

  public String id;

  public Object obj;

  public MessageTimestampVerifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
