/*
 * Passes a byte array with an index and a count to a Callback through the reflective invoker base.
 * The Callback constructor binds tsbsshPublicKeySendEventCallback, and invoke boxes index and
 * count before handing all four arguments to invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHPublicKeySendEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeySendEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeySendEvent()
  {
  }

  public TSBSSHPublicKeySendEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeySendEvent(Callback cb) throws ClassNotFoundException {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeySendEventCallback", new Class[] {DestructibleObject.class,Class.forName("[B"),Integer.TYPE,Integer.TYPE }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeySendEventCallback(DestructibleObject Sender, byte[] buffer, int index, int count);
  }

  public final void invoke(DestructibleObject Sender, byte[] buffer, int index, int count)
  {
      invokeObjectFunc(new Object[] {Sender,buffer,index,count});
  }
}
