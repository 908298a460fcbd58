/*
 * Lets a Callback receive an attribute name and a success flag through the reflective invoker
 * base. The Callback constructor binds tsbsshPublicKeyAttributeEventCallback by name and parameter
 * classes, and invoke packs the arguments into one array for invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHPublicKeyAttributeEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyAttributeEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyAttributeEvent()
  {
  }

  public TSBSSHPublicKeyAttributeEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyAttributeEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyAttributeEventCallback", new Class[] {DestructibleObject.class,String.class,Boolean.TYPE }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyAttributeEventCallback(DestructibleObject Sender, String attribute, boolean success);
  }

  public final void invoke(DestructibleObject Sender, String attribute, boolean success)
  {
      invokeObjectFunc(new Object[] {Sender,attribute,success});
  }
}
