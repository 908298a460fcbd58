/*
 * Wraps a handler that receives a sender, a recipient, a TElByteArrayList named KeyIdentifers and
 * a TElX509Certificate, and returns nothing. Invoke fires it through invokeObjectFunc with those
 * four values. The target is bound first by a constructor taking a MethodRecord, an object with
 * method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElX509Certificate;

public final class TSBZipPrivateKeyNeededEvent extends VirtualClassMethodInvoker {


  public TSBZipPrivateKeyNeededEvent(MethodRecord _method) {
    super(_method);
  }

  /**
   * The four values go into the array in Callback parameter order; Recipient at index 1 shares the
   * DestructibleObject type with Sender, so only position distinguishes them.
   */
  public final void invoke(DestructibleObject Sender, DestructibleObject Recipient, TElByteArrayList KeyIdentifers, TElX509Certificate Certificate) {
    Object[] args = new Object[4];
    args[0] = Sender;
    args[1] = Recipient;
    args[2] = KeyIdentifers;
    args[3] = Certificate;
    invokeObjectFunc(args);
  }

  public TSBZipPrivateKeyNeededEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipPrivateKeyNeededEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipPrivateKeyNeededEventCallback", 
           new Class[] {DestructibleObject.class, DestructibleObject.class, TElByteArrayList.class, TElX509Certificate.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipPrivateKeyNeededEvent() {
  }

  public interface Callback {
    void tsbZipPrivateKeyNeededEventCallback(DestructibleObject Sender, DestructibleObject Recipient, TElByteArrayList KeyIdentifers, TElX509Certificate Certificate);
  }

}
