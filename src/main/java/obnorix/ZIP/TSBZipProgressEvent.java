/*
 * Wraps a handler that receives a sender, four long byte counters and a TSBBoolean named Cancel;
 * invoke fires it through invokeObjectFunc. The handler is bound by a constructor, from a
 * MethodRecord, an object with method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipProgressEvent extends VirtualClassMethodInvoker {


  public TSBZipProgressEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, long BytesDone, long BytesTotal, long OverwriteBytesDone, long OverwriteBytesTotal, TSBBoolean Cancel) {
    Object[] args = new Object[6];
    args[0] = Sender;
    // Each long counter is autoboxed into a Long to fit the Object array, so a BytesDone of 512 is
    // stored as Long 512 at index 1.
    args[1]=BytesDone;
    args[2]=BytesTotal;
    args[3]=OverwriteBytesDone;
    args[4]=OverwriteBytesTotal;
    args[5] = Cancel;
    invokeObjectFunc(args);
  }

  public TSBZipProgressEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipProgressEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipProgressEventCallback", 
           new Class[] {DestructibleObject.class, Long.TYPE, Long.TYPE, Long.TYPE, Long.TYPE, TSBBoolean.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipProgressEvent() {
  }

  public interface Callback {
    void tsbZipProgressEventCallback(DestructibleObject Sender, long BytesDone, long BytesTotal, long OverwriteBytesDone, long OverwriteBytesTotal, TSBBoolean Cancel);
  }

}
