package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.TElKMIPAttributesList;

/**
 * Is called before a key is added to the Built-In server's storage.
 * @param clientid identifies the client.
 * @param km represents the key material input by the client.
 * @param attrs contains the list of attributes which should be attached to the key being added.
 * @param uistr contains the unique identifier of the key.
 * @param fname contains the name under which the key is stored.
 * @param resultStatus can be set to a non-zero value to indicate that the key could not be added.
 */
public final class TSBKMIPBuiltInAddKeyEvent extends VirtualClassMethodInvoker
{
  public TSBKMIPBuiltInAddKeyEvent(MethodRecord m) {
    super(m);
  }

  /**
   * Order must mirror Callback: sender, client id, key material, attributes, the two string
   * holders, then status. clientid is boxed to a Long.
   */
  public final void invoke(DestructibleObject sender, long clientid, TElKeyMaterial km, TElKMIPAttributesList attrs, TSBString uistr, TSBString fname, TSBInteger resultStatus) {
    invokeObjectFunc(new Object[] {sender, clientid, km, attrs, uistr, fname, resultStatus});
  }

  public TSBKMIPBuiltInAddKeyEvent(Object obj, String methodname, Class[] parameters) {
    super(obj, methodname, parameters);
  }

  public TSBKMIPBuiltInAddKeyEvent() {}

  /**
   * Binding uses this exact name and parameter list; both must change together with the Callback
   * interface.
   */
  public TSBKMIPBuiltInAddKeyEvent(Callback callback) {
    // binds the callback on a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInAddKeyEventCallback", new Class[] {DestructibleObject.class, long.class, TElKeyMaterial.class, TElKMIPAttributesList.class, TSBString.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    /**
     * uistr, fname and resultStatus are holders the handler may write into. A non-zero status
     * reports that the key could not be added.
     */
    void tsbkmipBuiltInAddKeyEventCallback(DestructibleObject sender, long clientid, TElKeyMaterial km, TElKMIPAttributesList attrs, TSBString uistr, TSBString fname, TSBInteger resultStatus);
  }
}
