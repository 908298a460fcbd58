/*
 * Wraps a handler that takes a sender and a TElZipLocalFileHeader and returns nothing; invoke
 * fires it through invokeObjectFunc. The handler is bound by a constructor, from a MethodRecord,
 * an object with method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipFileDataEvent extends VirtualClassMethodInvoker {


  public TSBZipFileDataEvent(MethodRecord _method) {
    super(_method);
  }

  /**
   * The two-element array keeps Sender first and Header second, the same order as the Callback
   * parameters.
   */
  public final void invoke(DestructibleObject Sender, TElZipLocalFileHeader Header) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Header;
    invokeObjectFunc(args);
  }

  public TSBZipFileDataEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipFileDataEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipFileDataEventCallback", 
           new Class[] {DestructibleObject.class, TElZipLocalFileHeader.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipFileDataEvent() {
  }

  public interface Callback {
    void tsbZipFileDataEventCallback(DestructibleObject Sender, TElZipLocalFileHeader Header);
  }

}
