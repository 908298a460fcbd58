/*
 * Event object that forwards a sender, an XML signer and an XAdES signer to a bound method. The
 * binding comes from a MethodRecord, from an instance with a method name and parameter types, or
 * from a Callback implementation.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLSigner;

public final class TSBASiCXAdESPrepareSignatureEvent extends VirtualClassMethodInvoker {
  public  TSBASiCXAdESPrepareSignatureEvent(MethodRecord M)
  {
    super(M);
  }
 /**
  * Arguments are packed into the Object array in declared order, and that order must match the
  * bound method's parameters.
  */
 public final void invoke(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner AdESSigner)
   { invokeObjectFunc(new Object[]{Sender, Signer, AdESSigner}); }
  public  TSBASiCXAdESPrepareSignatureEvent(java.lang.Object AInstance, String AMethodName, Class[] AMethodParams)
  {
    super(AInstance, AMethodName, AMethodParams);
  }
  /**
   * The name string and the Class array below must match the Callback method's name and its
   * parameter types in order.
   */
  public  TSBASiCXAdESPrepareSignatureEvent (final TSBASiCXAdESPrepareSignatureEvent.Callback c)
  {
    // wrap the callback in a temporary invoker and copy its method into this one
    new VirtualClassMethodInvoker(c, "tsbaSiCXAdESPrepareSignatureEventCallback",
      new Class[]{DestructibleObject.class, TElXMLSigner.class, TElXAdESSigner.class}).method.fpcDeepCopy(this.method);
  }
  public  TSBASiCXAdESPrepareSignatureEvent(){}
  public static interface Callback {
    public void tsbaSiCXAdESPrepareSignatureEventCallback(DestructibleObject Sender, TElXMLSigner Signer, TElXAdESSigner AdESSigner);
  }
}
