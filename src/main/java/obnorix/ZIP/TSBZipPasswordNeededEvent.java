/*
 * Wraps a handler that receives a sender, a recipient, a TSBString named Password and a TSBBoolean
 * named Cancel, and fires it through invokeObjectFunc. A constructor binds the handler from a
 * MethodRecord, an object with method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBZipPasswordNeededEvent extends VirtualClassMethodInvoker {


  public TSBZipPasswordNeededEvent(MethodRecord _method) {
    super(_method);
  }

  /**
   * Both Sender and Recipient are typed as DestructibleObject, so nothing here tells them apart
   * except their position, index 0 and index 1; swapping them at a call site compiles without
   * error.
   */
  public final void invoke(DestructibleObject Sender, DestructibleObject Recipient, TSBString Password, TSBBoolean Cancel) {
    Object[] args = new Object[4];
    args[0] = Sender;
    args[1] = Recipient;
    args[2] = Password;
    args[3] = Cancel;
    invokeObjectFunc(args);
  }

  public TSBZipPasswordNeededEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipPasswordNeededEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipPasswordNeededEventCallback", 
           new Class[] {DestructibleObject.class, DestructibleObject.class, TSBString.class, TSBBoolean.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipPasswordNeededEvent() {
  }

  public interface Callback {
    void tsbZipPasswordNeededEventCallback(DestructibleObject Sender, DestructibleObject Recipient, TSBString Password, TSBBoolean Cancel);
  }

}
