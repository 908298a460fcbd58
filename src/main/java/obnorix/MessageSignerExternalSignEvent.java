/*
 * Event for one external signing request. A handler reads the inputs and puts its result in
 * signedData.
 */
package obnorix;

import java.util.EventObject;

public class MessageSignerExternalSignEvent extends EventObject{

  public String operationId = null;
  public String hashAlgorithm = null;
  public String pars = null;
  public String data = null;
  public String signedData = null;

  public MessageSignerExternalSignEvent(Object component) {
    super(component);
  }
}
