/*
 * Wraps a handler that receives a sender, a recipient, a two-dimensional byte array, an index, a
 * size, an int array named BufferNumber and a TSBBoolean named Cancel. Invoke packs these seven
 * values in order and fires them through invokeObjectFunc. The handler is bound by a constructor
 * from a MethodRecord, an object with method name and parameter types, or a Callback.
 */
package obnorix.ZIP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBZipReadEvent extends VirtualClassMethodInvoker {


  public TSBZipReadEvent(MethodRecord _method) {
    super(_method);
  }

  public final void invoke(DestructibleObject Sender, DestructibleObject Recipient, byte Buffers[][], int Index, int Size, int BufferNumber[], TSBBoolean Cancel) {
    Object[] args = new Object[7];
    args[0] = Sender;
    args[1] = Recipient;
    args[2] = Buffers;
    // Index and Size are autoboxed to Integer, while the arrays are stored as references.
    args[3]=Index;
    args[4]=Size;
    args[5]=BufferNumber;
    args[6] = Cancel;
    invokeObjectFunc(args);
  }

  public TSBZipReadEvent(Object _object, String _method, 
                                      Class[] _params) {
    super(_object, _method, _params);
  }

  /**
   * Class.forName declares ClassNotFoundException, so this constructor must declare it too; the
   * descriptors resolve to byte[][] and int[] classes.
   */
  public TSBZipReadEvent(Callback _callback) throws ClassNotFoundException  {
    // bind the callback through a temporary invoker and copy its method record
    VirtualClassMethodInvoker tmpInvoker = new VirtualClassMethodInvoker(_callback, "tsbZipReadEventCallback", 
           new Class[] {DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), Integer.TYPE, Integer.TYPE, Class.forName("[I"), TSBBoolean.class});
    tmpInvoker.method.fpcDeepCopy(method);
  }

  public TSBZipReadEvent() {
  }

  public interface Callback {
    void tsbZipReadEventCallback(DestructibleObject Sender, DestructibleObject Recipient, byte Buffers[][], int Index, int Size, int BufferNumber[], TSBBoolean Cancel);
  }

}
