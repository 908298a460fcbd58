/*
 * Wraps a handler that is handed a sender and a TElZipArchiveDirectoryEntry and returns a
 * TElStream; invoke passes both through invokeObjectFunc and returns the handler's result. A
 * constructor binds the handler from a MethodRecord, an object with method name and parameter
 * types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public final class TSBZipExtractionStreamNeededEvent extends VirtualClassMethodInvoker {


  public TSBZipExtractionStreamNeededEvent(MethodRecord _method) {
    super(_method);
  }

  public final TElStream invoke(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Entry;
    // A result of any other type makes this cast throw ClassCastException, while null is returned
    // to the caller unchanged.
    return (TElStream)invokeObjectFunc(args);
  }

  public TSBZipExtractionStreamNeededEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipExtractionStreamNeededEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipExtractionStreamNeededEventCallback", 
           new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipExtractionStreamNeededEvent() {
  }

  public interface Callback {
    TElStream tsbZipExtractionStreamNeededEventCallback(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry);
  }

}
