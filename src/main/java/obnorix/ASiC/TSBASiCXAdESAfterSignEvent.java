/*
 * Event object that hands a sender, an XML signer and an XAdES signer to a bound method. It can be
 * bound from a MethodRecord, from an instance with a method name and parameter types, or from a
 * Callback whose single method takes the same three values.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLSigner;

public final class TSBASiCXAdESAfterSignEvent extends VirtualClassMethodInvoker {
  public  TSBASiCXAdESAfterSignEvent(MethodRecord M)
  {
    super(M);
  }
 /**
  * The arguments reach the bound method in the order they are declared here.
  */
 public final void invoke(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner AdESSigner)
   { invokeObjectFunc(new Object[]{Sender, Signer, AdESSigner}); }
  public  TSBASiCXAdESAfterSignEvent(java.lang.Object AInstance, String AMethodName, Class[] AMethodParams)
  {
    super(AInstance, AMethodName, AMethodParams);
  }
  /**
   * The method name and the classes given below pick out the Callback method, so they must change
   * whenever it changes.
   */
  public  TSBASiCXAdESAfterSignEvent (final TSBASiCXAdESAfterSignEvent.Callback c)
  {
    // wrap the callback in a temporary invoker and copy its method into this one
    new VirtualClassMethodInvoker(c, "tsbaSiCXAdESAfterSignEventCallback",
      new Class[]{DestructibleObject.class, TElXMLSigner.class, TElXAdESSigner.class}).method.fpcDeepCopy(this.method);
  }
  public  TSBASiCXAdESAfterSignEvent(){}
  public static interface Callback {
    public void tsbaSiCXAdESAfterSignEventCallback(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner AdESSigner);
  }
}
