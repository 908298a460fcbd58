package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Is called after a certificate is added to the Built-In server's storage.
 * @param clientid identifies the client.
 * @param uistr contains the unique identifier of the certificate.
 * @param fname contains the name under which the certificate is stored.
 * @param resultStatus can be set to a non-zero value to indicate that the cert could not be added.
 */
public final class TSBKMIPBuiltInAfterAddCertificateEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterAddCertificateEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Unlike the pre-add event, no certificate or attributes are passed, only identifiers and
   * status, in Callback order.
   */
  public final void invoke(DestructibleObject sender, long clientid, TSBString uistr, TSBString fname, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uistr, fname, resultStatus});
  }

  public TSBKMIPBuiltInAfterAddCertificateEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterAddCertificateEvent() {}

  /**
   * uistr and fname share a type, so the type lookup cannot catch them being swapped in invoke.
   */
  public TSBKMIPBuiltInAfterAddCertificateEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterAddCertificateEventCallback", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * A non-zero resultStatus reports failure even though this event follows the add.
     */
    void tsbkmipBuiltInAfterAddCertificateEventCallback(DestructibleObject sender, long clientid, TSBString uistr, TSBString fname, TSBInteger resultStatus);
  }
}
