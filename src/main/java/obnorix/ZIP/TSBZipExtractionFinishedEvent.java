/*
 * Holds a handler taking a sender and a TElZipArchiveDirectoryEntry; invoke forwards both through
 * invokeObjectFunc as a two-element array and expects no result. Binding happens in a constructor,
 * from a MethodRecord, from an object, method name and parameter types, or from a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipExtractionFinishedEvent extends VirtualClassMethodInvoker {


  public TSBZipExtractionFinishedEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Entry;
    invokeObjectFunc(args);
  }

  public TSBZipExtractionFinishedEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  /**
   * The string name and class list here mirror the Callback method declared below, so changing
   * that signature means changing both.
   */
  public TSBZipExtractionFinishedEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipExtractionFinishedEventCallback", 
           new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipExtractionFinishedEvent() {
  }

  public interface Callback {
    void tsbZipExtractionFinishedEventCallback(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry);
  }

}
