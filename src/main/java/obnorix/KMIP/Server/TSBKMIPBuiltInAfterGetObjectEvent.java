package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

/**
 * Is called after the retrieval of an object completes.
 * @param clientid identifies the client.
 * @param uniqueIdentifier contains the unique identifier of the object being retrieved.
 * @param kind indicates the type of the object which has been retrieved.
 * @param km will contain the key material, if the object returned is a key.
 * @param cert will contain the certificate, if the object returned is a certificate.
 * @param resultStatus can be set to a non-zero value to indicate that the object could not be retrieved.
 */
public final class TSBKMIPBuiltInAfterGetObjectEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterGetObjectEvent(MethodRecord m) {
    super(m);
  }

  /**
   * kind is boxed to a Short and clientid to a Long. km and cert both always travel, and kind says
   * which one applies.
   */
  public final void invoke(DestructibleObject sender, long clientid, String uniqueIdentifier, short kind, TElKeyMaterial km, TElX509Certificate cert, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniqueIdentifier, kind, km, cert, resultStatus});
  }

  public TSBKMIPBuiltInAfterGetObjectEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterGetObjectEvent() {}

  /**
   * Short.TYPE is the primitive short class, which matches the handler's short kind. Short.class
   * would not match.
   */
  public TSBKMIPBuiltInAfterGetObjectEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterGetObjectEventCallback", new Class[] {DestructibleObject.class, long.class, String.class, Short.TYPE, TElKeyMaterial.class, TElX509Certificate.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * Per the type comment, km is filled for keys and cert for certificates, depending on kind. A
     * non-zero resultStatus reports retrieval failure.
     */
    void tsbkmipBuiltInAfterGetObjectEventCallback(DestructibleObject sender, long clientid, String uniqueIdentifier, short kind, TElKeyMaterial km, TElX509Certificate cert, TSBInteger resultStatus);
  }
}
