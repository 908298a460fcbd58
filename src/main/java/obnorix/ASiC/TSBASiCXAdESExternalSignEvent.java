/*
 * Event object that forwards a sender, an XML signer, an XAdES signer and an XML DOM element to a
 * bound method. The binding comes from a MethodRecord, from an instance with a method name and
 * parameter types, or from a Callback implementation.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.TElXMLDOMElement;

public final class TSBASiCXAdESExternalSignEvent extends VirtualClassMethodInvoker {
  public  TSBASiCXAdESExternalSignEvent(MethodRecord M)
  {
    super(M);
  }
 /**
  * The four arguments are packed in declared order, and that order must line up with the bound
  * method's parameters.
  */
 public final void invoke(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner SignerInfo, TElXMLDOMElement Element)
   { invokeObjectFunc(new Object[]{Sender, Signer, SignerInfo, Element}); }
  public  TSBASiCXAdESExternalSignEvent(java.lang.Object AInstance, String AMethodName, Class[] AMethodParams)
  {
    super(AInstance, AMethodName, AMethodParams);
  }
  /**
   * The name and the four classes below have to stay identical to the Callback method's signature,
   * in the same order.
   */
  public  TSBASiCXAdESExternalSignEvent (final TSBASiCXAdESExternalSignEvent.Callback c)
  {
    // wrap the callback in a temporary invoker and copy its method into this one
    new VirtualClassMethodInvoker(c, "tsbaSiCXAdESExternalSignEventCallback",
      new Class[]{DestructibleObject.class, TElXMLSigner.class, TElXAdESSigner.class, TElXMLDOMElement.class}).method.fpcDeepCopy(this.method);
  }
  public  TSBASiCXAdESExternalSignEvent(){}
  public static interface Callback {
    public void tsbaSiCXAdESExternalSignEventCallback(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner SignerInfo, 
      TElXMLDOMElement Element);
  }
}
