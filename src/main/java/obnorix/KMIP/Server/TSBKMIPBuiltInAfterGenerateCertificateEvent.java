package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Is called after a certificate generation request is made.
 * @param clientid identifies the client.
 * @param uniqueIdentifier contains the unique identifier of the certificate being generated.
 * @param resultStatus can be set to a non-zero value to indicate that the certificate generation failed.
 */
public final class TSBKMIPBuiltInAfterGenerateCertificateEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterGenerateCertificateEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Same argument shape as the key generation event, dispatched under its own handler name. The
   * order must match Callback, and clientid is boxed.
   */
  public final void invoke(DestructibleObject sender, long clientid, TSBString uniqueIdentifier, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniqueIdentifier, resultStatus});
  }

  public TSBKMIPBuiltInAfterGenerateCertificateEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterGenerateCertificateEvent() {}

  /**
   * The literal name and the type array must stay identical to the interface method, or the lookup
   * binds nothing.
   */
  public TSBKMIPBuiltInAfterGenerateCertificateEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterGenerateCertificateEventCallback", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * A non-zero resultStatus signals that certificate generation failed. uniqueIdentifier is a
     * holder, not a String.
     */
    void tsbkmipBuiltInAfterGenerateCertificateEventCallback(DestructibleObject sender, long clientid, TSBString uniqueIdentifier, TSBInteger resultStatus);
  }
}
