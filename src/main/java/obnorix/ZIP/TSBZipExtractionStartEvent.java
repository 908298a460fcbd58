/*
 * Wraps a handler that receives a sender, a TElZipArchiveDirectoryEntry and a TSBBoolean named
 * Cancel; invoke fires it through invokeObjectFunc. The target is attached by a constructor taking
 * a MethodRecord, an object with method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipExtractionStartEvent extends VirtualClassMethodInvoker {


  public TSBZipExtractionStartEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel) {
    Object[] args = new Object[3];
    args[0] = Sender;
    args[1] = Entry;
    args[2] = Cancel;
    invokeObjectFunc(args);
  }

  public TSBZipExtractionStartEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipExtractionStartEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipExtractionStartEventCallback", 
           new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class, TSBBoolean.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipExtractionStartEvent() {
  }

  /**
   * Implementing this interface is the way to bind plain Java code; its method name is the string
   * the Callback constructor passes, and its parameter types match the class array there.
   */
  public interface Callback {
    void tsbZipExtractionStartEventCallback(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel);
  }

}
