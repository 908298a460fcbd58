/*
 * Wraps a handler that receives a sender and a TElZipLocalFileHeader; invoke packs both into an
 * array and fires it through invokeObjectFunc. Before invoking, one of the constructors must bind
 * the target: a MethodRecord, an object with a method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipLocalFileHeaderLoadedEvent extends VirtualClassMethodInvoker {


  public TSBZipLocalFileHeaderLoadedEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, TElZipLocalFileHeader Header) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Header;
    invokeObjectFunc(args);
  }

  public TSBZipLocalFileHeaderLoadedEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  /**
   * The class array lists DestructibleObject then TElZipLocalFileHeader, exactly the parameter
   * types of the Callback method whose name is given as a string.
   */
  public TSBZipLocalFileHeaderLoadedEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipLocalFileHeaderLoadedEventCallback", 
           new Class[] {DestructibleObject.class, TElZipLocalFileHeader.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipLocalFileHeaderLoadedEvent() {
  }

  public interface Callback {
    void tsbZipLocalFileHeaderLoadedEventCallback(DestructibleObject Sender, TElZipLocalFileHeader Header);
  }

}
