/*
 * Wraps a handler that receives a sender, a TElZipArchiveDirectoryEntry and a TSBBoolean named
 * Cancel, and fires it through invokeObjectFunc. The handler is bound by one of the constructors:
 * from a MethodRecord, from an object with a method name and parameter types, or from a Callback
 * implementation. After that, invoke can be called any number of times.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipCompressionStartEvent extends VirtualClassMethodInvoker {


  public TSBZipCompressionStartEvent(MethodRecord _method) {
    super(_method);
  }

  /**
   * Packs the three arguments in the Callback's parameter order, Sender at index 0 through Cancel
   * at index 2, so the bound method receives them positionally.
   */
  public final void invoke(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel) {
    Object[] args = new Object[3];
    args[0] = Sender;
    args[1] = Entry;
    args[2] = Cancel;
    invokeObjectFunc(args);
  }

  public TSBZipCompressionStartEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipCompressionStartEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipCompressionStartEventCallback", 
           new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class, TSBBoolean.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipCompressionStartEvent() {
  }

  public interface Callback {
    void tsbZipCompressionStartEventCallback(DestructibleObject Sender, TElZipArchiveDirectoryEntry Entry, TSBBoolean Cancel);
  }

}
