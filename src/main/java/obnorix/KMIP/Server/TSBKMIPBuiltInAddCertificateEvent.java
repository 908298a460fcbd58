package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.TElKMIPAttributesList;

/**
 * Is called before a certificate is added to the Built-In server's storage.
 * @param clientid identifies the client.
 * @param cert represents the certificate to add.
 * @param attrs contains the list of attributes which should be attached to the certificate being added.
 * @param uistr contains the unique identifier of the certificate.
 * @param fname contains the name under which the certificate is stored.
 * @param resultStatus can be set to a non-zero value to indicate that the cert could not be added.
 */
public final class TSBKMIPBuiltInAddCertificateEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAddCertificateEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Seven arguments go positionally, matching Callback. uistr, fname and resultStatus are holders,
   * so the handler can change values the caller sees.
   */
  public final void invoke(DestructibleObject sender, long clientid, TElX509Certificate cert, TElKMIPAttributesList attrs, TSBString uistr, TSBString fname, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, cert, attrs, uistr, fname, resultStatus});
  }

  public TSBKMIPBuiltInAddCertificateEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAddCertificateEvent() {}

  /**
   * TSBString appears twice, for uistr then fname. The array must mirror the interface method
   * exactly or the name lookup finds no match.
   */
  public TSBKMIPBuiltInAddCertificateEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAddCertificateEventCallback", new Class[] {DestructibleObject.class, long.class, TElX509Certificate.class, TElKMIPAttributesList.class, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * A non-zero resultStatus means the certificate could not be added. Zero means no failure was
     * signalled.
     */
    void tsbkmipBuiltInAddCertificateEventCallback(DestructibleObject sender, long clientid, TElX509Certificate cert, TElKMIPAttributesList attrs, TSBString uistr, TSBString fname, TSBInteger resultStatus);
  }
}
