/*
 * Event carrying an intercepted operation's numeric id, string id and object from its source.
 */
package obnorix;

public class MessageSignerSupercoreInterceptEvent extends java.util.EventObject {

  public int opId;

  public String id;

  public Object obj;

  public MessageSignerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
