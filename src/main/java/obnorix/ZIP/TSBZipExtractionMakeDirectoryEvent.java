/*
 * Wraps a handler that is given a sender and a TElZipArchiveDirectoryEntry, firing it with invoke
 * through invokeObjectFunc. A constructor binds the target first: a MethodRecord, an object plus
 * method name and parameter types, or a Callback implementation.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipExtractionMakeDirectoryEvent extends VirtualClassMethodInvoker {


  public TSBZipExtractionMakeDirectoryEvent(MethodRecord _method) {
    super(_method);
  }

  /**
   * Sender sits at index 0 and Entry at index 1, matching the parameter order of the Callback
   * method, which is how the bound method receives them.
   */
  public final void invoke(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Entry;
    invokeObjectFunc(args);
  }

  public TSBZipExtractionMakeDirectoryEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipExtractionMakeDirectoryEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipExtractionMakeDirectoryEventCallback", 
           new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipExtractionMakeDirectoryEvent() {
  }

  public interface Callback {
    void tsbZipExtractionMakeDirectoryEventCallback(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry);
  }

}
