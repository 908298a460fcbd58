/*
 * Wraps a handler that receives a sender and a TElZipLocalFileHeader and returns nothing; invoke
 * fires it through invokeObjectFunc with those two values in order. The handler can be supplied as
 * a MethodRecord, as an object with a method name and parameter types, or as a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipDataDescriptorLoadedEvent extends VirtualClassMethodInvoker {


  public TSBZipDataDescriptorLoadedEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, TElZipLocalFileHeader Header) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Header;
    invokeObjectFunc(args);
  }

  public TSBZipDataDescriptorLoadedEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  /**
   * The no-argument superclass constructor runs implicitly first; the record built for _callback
   * is then passed to fpcDeepCopy with this instance's method field.
   */
  public TSBZipDataDescriptorLoadedEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipDataDescriptorLoadedEventCallback", 
           new Class[] {DestructibleObject.class, TElZipLocalFileHeader.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipDataDescriptorLoadedEvent() {
  }

  public interface Callback {
    void tsbZipDataDescriptorLoadedEventCallback(DestructibleObject Sender, TElZipLocalFileHeader Header);
  }

}
