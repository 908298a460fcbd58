/*
 * Wraps a handler that receives a sender, an int code, a message, a related
 * TElZipArchiveDirectoryEntry, a path and a TSBInteger named Action, and fires it through
 * invokeObjectFunc. A constructor binds the target first: a MethodRecord, an object with method
 * name and parameter types, or a Callback implementation.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBZipUserActionNeededEvent extends VirtualClassMethodInvoker {


  public TSBZipUserActionNeededEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, int Code, String Message, TElZipArchiveDirectoryEntry EntryRelated, String Path, TSBInteger Action) {
    Object[] args = new Object[6];
    args[0] = Sender;
    // Code is autoboxed to an Integer, so a code of 3 is stored as Integer 3 at index 1.
    args[1]=Code;
    args[2]=Message;
    args[3]=EntryRelated;
    args[4]=Path;
    args[5] = Action;
    invokeObjectFunc(args);
  }

  public TSBZipUserActionNeededEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  public TSBZipUserActionNeededEvent(Callback _callback) {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipUserActionNeededEventCallback", 
           new Class[] {DestructibleObject.class, Integer.TYPE, String.class, TElZipArchiveDirectoryEntry.class, String.class, TSBInteger.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipUserActionNeededEvent() {
  }

  public interface Callback {
    void tsbZipUserActionNeededEventCallback(DestructibleObject Sender, int Code, String Message, TElZipArchiveDirectoryEntry EntryRelated, String Path, TSBInteger Action);
  }

}
