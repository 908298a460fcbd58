/*
 * Delivers an integer code and a description string to a Callback through the reflective invoker
 * base. The Callback constructor binds tsbsshPublicKeyErrorEventCallback, and invoke hands the
 * arguments to invokeObjectFunc in declaration order.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHPublicKeyErrorEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyErrorEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyErrorEvent()
  {
  }

  public TSBSSHPublicKeyErrorEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyErrorEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyErrorEventCallback", new Class[] {DestructibleObject.class,Integer.TYPE,String.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyErrorEventCallback(DestructibleObject Sender, int code, String description);
  }

  public final void invoke(DestructibleObject Sender, int code, String description)
  {
      // code is autoboxed to Integer when it is placed in the Object array.
      invokeObjectFunc(new Object[] {Sender,code,description});
  }
}
