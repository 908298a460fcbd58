/*
 * Event object that passes a sender, a CMS signature, a certificate and a certificate storage on
 * to a bound method. It can be bound from a MethodRecord, from an instance with a method name and
 * parameter types, or from a Callback implementation. invoke then forwards its four arguments in
 * that same order.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCMSSignature;

public final class TSBASiCCAdESExternalSignEvent extends VirtualClassMethodInvoker {
  public  TSBASiCCAdESExternalSignEvent(MethodRecord M)
  {
    super(M);
  }
 /**
  * The arguments go into the Object array in parameter order, and that order must match the
  * parameters of the bound method.
  */
 public final void invoke(DestructibleObject Sender, TElCMSSignature SignerInfo, TElX509Certificate Certificate, TElCustomCertStorage CertStorage)
   { invokeObjectFunc(new Object[]{Sender, SignerInfo, Certificate, CertStorage}); }
  public  TSBASiCCAdESExternalSignEvent(java.lang.Object AInstance, String AMethodName, Class[] AMethodParams)
  {
    super(AInstance, AMethodName, AMethodParams);
  }
  /**
   * The name string and the Class array below must match the Callback method's name and its
   * parameter types in order.
   */
  public  TSBASiCCAdESExternalSignEvent (final TSBASiCCAdESExternalSignEvent.Callback c)
  {
    // wrap the callback in a temporary invoker and copy its method into this one
    new VirtualClassMethodInvoker(c, "tsbaSiCCAdESExternalSignEventCallback",
      new Class[]{DestructibleObject.class, TElCMSSignature.class,
        TElX509Certificate.class, TElCustomCertStorage.class}).method.fpcDeepCopy(this.method);
  }
  public  TSBASiCCAdESExternalSignEvent(){}
  public static interface Callback {
    public void tsbaSiCCAdESExternalSignEventCallback(DestructibleObject Sender, TElCMSSignature SignerInfo, 
      TElX509Certificate Certificate, TElCustomCertStorage CertStorage);
  }
}
