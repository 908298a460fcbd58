/*
 * Wraps a handler that takes a sender and a TElZipArchiveDirectoryEntry and returns a TElStream;
 * invoke forwards both values through invokeObjectFunc and hands the result back. The handler
 * comes from a MethodRecord, from a target object with method name and parameter types, or from a
 * Callback implementation.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public final class TSBZipCompressionStreamNeededEvent extends VirtualClassMethodInvoker {


  public TSBZipCompressionStreamNeededEvent(MethodRecord _method) {
    super(_method);
  }

  public final TElStream invoke(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry) {
    Object[] args = new Object[2];
    args[0] = Sender;
    args[1] = Entry;
    // The cast throws ClassCastException if the handler yields an object of another type; a null
    // result passes through the cast unchanged and reaches the caller as null.
    return (TElStream)invokeObjectFunc(args);
  }

  public TSBZipCompressionStreamNeededEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipCompressionStreamNeededEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipCompressionStreamNeededEventCallback", 
           new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipCompressionStreamNeededEvent() {
  }

  public interface Callback {
    TElStream tsbZipCompressionStreamNeededEventCallback(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry);
  }

}
