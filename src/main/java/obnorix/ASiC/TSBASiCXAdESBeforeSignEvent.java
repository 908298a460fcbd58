/*
 * Event object that hands a sender, an XML signer and an XAdES signer to whichever method it is
 * bound to. The binding comes from a MethodRecord, from an instance with a method name and
 * parameter types, or from a Callback implementation.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLSigner;

public final class TSBASiCXAdESBeforeSignEvent extends VirtualClassMethodInvoker {
  public  TSBASiCXAdESBeforeSignEvent(MethodRecord M)
  {
    super(M);
  }
 /**
  * The Object array keeps the declared order: sender first, then the XML signer, then the XAdES
  * signer.
  */
 public final void invoke(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner AdESSigner)
   { invokeObjectFunc(new Object[]{Sender, Signer, AdESSigner}); }
  public  TSBASiCXAdESBeforeSignEvent(java.lang.Object AInstance, String AMethodName, Class[] AMethodParams)
  {
    super(AInstance, AMethodName, AMethodParams);
  }
  /**
   * The string and the Class array below must match the Callback method exactly, in both its name
   * and its parameter order.
   */
  public  TSBASiCXAdESBeforeSignEvent (final TSBASiCXAdESBeforeSignEvent.Callback c)
  {
    // wrap the callback in a temporary invoker and copy its method into this one
    new VirtualClassMethodInvoker(c, "tsbaSiCXAdESBeforeSignEventCallback",
      new Class[]{DestructibleObject.class, TElXMLSigner.class, TElXAdESSigner.class}).method.fpcDeepCopy(this.method);
  }
  public  TSBASiCXAdESBeforeSignEvent(){}
  public static interface Callback {
    public void tsbaSiCXAdESBeforeSignEventCallback(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner AdESSigner);
  }
}
