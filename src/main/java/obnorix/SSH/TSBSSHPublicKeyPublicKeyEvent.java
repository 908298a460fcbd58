/*
 * Hands an SSH key and its attributes object to a Callback through the reflective invoker base.
 * The Callback constructor binds tsbsshPublicKeyPublicKeyEventCallback by name, with the classes
 * DestructibleObject, TElSSHKey and TElSSHPublicKeyAttributes. invoke forwards the three arguments
 * unchanged to invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHPublicKeyPublicKeyEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyPublicKeyEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyPublicKeyEvent()
  {
  }

  public TSBSSHPublicKeyPublicKeyEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyPublicKeyEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyPublicKeyEventCallback", new Class[] {DestructibleObject.class,TElSSHKey.class,TElSSHPublicKeyAttributes.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyPublicKeyEventCallback(DestructibleObject Sender, TElSSHKey key, TElSSHPublicKeyAttributes attributes);
  }

  public final void invoke(DestructibleObject Sender, TElSSHKey key, TElSSHPublicKeyAttributes attributes)
  {
      invokeObjectFunc(new Object[] {Sender,key,attributes});
  }
}
