package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPCredentialList;

/**
 * Event type for validating the credentials supplied by a KMIP client.
 * @param credentials contains the credentials supplied by the KMIP client.
 * @param result the event handler sets this flag to tell whether the credentials are valid.
 */
public final class TSBKMIPAuthenticationValidateEvent extends VirtualClassMethodInvoker
{
  /**
   * Wraps an already bound method record, so no lookup by name happens here.
   */
  public TSBKMIPAuthenticationValidateEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Arguments go positionally in Callback order, with clientid boxed to a Long; reordering here
   * without changing Callback hands the handler the wrong values.
   */
  public final void invoke(DestructibleObject sender, long clientid, TElKMIPCredentialList credentials, TSBBoolean result) {
    invokeObjectFunc(new Object[] {sender, clientid, credentials, result});
  }

  public TSBKMIPAuthenticationValidateEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPAuthenticationValidateEvent() {}

  /**
   * Binding matches this literal name and exact parameter types, so renaming the interface method
   * needs this string changed too.
   */
  public TSBKMIPAuthenticationValidateEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipAuthenticationValidateEventCallback", new Class[] {DestructibleObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * The handler has no return value; its verdict travels back through the result holder.
     */
    void tsbkmipAuthenticationValidateEventCallback(DestructibleObject sender, long clientid, TElKMIPCredentialList credentials, TSBBoolean result);
  }
}
