/*
 * Passes a byte buffer and a maximum size to a Callback and returns the int it answers. The
 * Callback constructor binds tsbsshPublicKeyReceiveEventCallback, and invoke unboxes what
 * invokeObjectFunc returns.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHPublicKeyReceiveEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyReceiveEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyReceiveEvent()
  {
  }

  public TSBSSHPublicKeyReceiveEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyReceiveEvent(Callback cb) throws ClassNotFoundException {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyReceiveEventCallback", new Class[] {DestructibleObject.class,Class.forName("[B"),Integer.TYPE }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    int tsbsshPublicKeyReceiveEventCallback(DestructibleObject Sender, byte[] buffer, int maxSize);
  }

  public final int invoke(DestructibleObject Sender, byte[] buffer, int maxSize)
  {
      // The cast and the unboxing throw ClassCastException for a non-Integer result and
      // NullPointerException for a null one.
      return (Integer)(invokeObjectFunc(new Object[] {Sender,buffer,maxSize}));
  }
}
