/*
 * Wraps a handler that receives a sender, an output object, a byte array, an index and a size, and
 * returns nothing; invoke fires it through invokeObjectFunc. The handler is bound by a constructor
 * taking a MethodRecord, an object with method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBZipWriteEvent extends VirtualClassMethodInvoker {


  public TSBZipWriteEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, DestructibleObject Output, byte Buffer[], int Index, int Size) {
    Object[] args = new Object[5];
    args[0] = Sender;
    args[1] = Output;
    args[2] = Buffer;
    // Index and Size are autoboxed to Integer and follow Buffer at indexes 3 and 4.
    args[3]=Index;
    args[4]=Size;
    invokeObjectFunc(args);
  }

  public TSBZipWriteEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  /**
   * Class.forName throws the checked ClassNotFoundException, which this constructor passes on; the
   * descriptor used here resolves to the byte[] class.
   */
  public TSBZipWriteEvent(Callback _callback) throws ClassNotFoundException  {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipWriteEventCallback", 
           new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipWriteEvent() {
  }

  public interface Callback {
    void tsbZipWriteEventCallback(DestructibleObject Sender, DestructibleObject Output, byte Buffer[], int Index, int Size);
  }

}
