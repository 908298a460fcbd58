/*
 * Passes an int code with the sender to a Callback through the reflective invoker base. The
 * Callback constructor binds tsshAuthenticationStartEventCallback, and invoke forwards both values
 * to invokeObjectFunc with the code autoboxed.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSSHAuthenticationStartEvent extends VirtualClassMethodInvoker {

  public TSSHAuthenticationStartEvent(MethodRecord record)
  {
      super(record);
  }

  public TSSHAuthenticationStartEvent()
  {
  }

  public TSSHAuthenticationStartEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSSHAuthenticationStartEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsshAuthenticationStartEventCallback", new Class[] {DestructibleObject.class,Integer.TYPE }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsshAuthenticationStartEventCallback(DestructibleObject Sender, int code);
  }

  public final void invoke(DestructibleObject Sender, int code)
  {
      invokeObjectFunc(new Object[] {Sender,code});
  }
}
