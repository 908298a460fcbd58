package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Is called after a key pair generation request is made.
 * @param clientid identifies the client.
 * @param uniquePrivateKeyIdentifier contains the unique identifier of the private key being generated.
 * @param uniquePublicKeyIdentifier contains the unique identifier of the public key being generated.
 * @param resultStatus can be set to a non-zero value to indicate that the key generation failed.
 */
public final class TSBKMIPBuiltInAfterGenerateKeyPairEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAfterGenerateKeyPairEvent(MethodRecord m) {
    super(m);
  }

  /**
   * The private key identifier comes before the public one. Both are TSBString, so swapping them
   * here would still bind but mix up the two keys.
   */
  public final void invoke(DestructibleObject sender, long clientid, TSBString uniquePrivateKeyIdentifier, TSBString uniquePublicKeyIdentifier, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, uniquePrivateKeyIdentifier, uniquePublicKeyIdentifier, resultStatus});
  }

  public TSBKMIPBuiltInAfterGenerateKeyPairEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAfterGenerateKeyPairEvent() {}

  /**
   * The two TSBString entries follow Callback's order, private then public. The lookup checks
   * types, not which identifier is which.
   */
  public TSBKMIPBuiltInAfterGenerateKeyPairEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAfterGenerateKeyPairEventCallback", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * A non-zero resultStatus reports that key pair generation failed.
     */
    void tsbkmipBuiltInAfterGenerateKeyPairEventCallback(DestructibleObject sender, long clientid, TSBString uniquePrivateKeyIdentifier, TSBString uniquePublicKeyIdentifier, TSBInteger resultStatus);
  }
}
