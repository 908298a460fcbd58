/*
 * Passes an int code and a second DestructibleObject to a Callback through the reflective invoker
 * base. The Callback constructor binds tsshAuthenticationAttemptEventCallback, and invoke packs
 * sender, code and event into an array for invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSSHAuthenticationAttemptEvent extends VirtualClassMethodInvoker {

  public TSSHAuthenticationAttemptEvent(MethodRecord record)
  {
      super(record);
  }

  public TSSHAuthenticationAttemptEvent()
  {
  }

  public TSSHAuthenticationAttemptEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSSHAuthenticationAttemptEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsshAuthenticationAttemptEventCallback", new Class[] {DestructibleObject.class,Integer.TYPE,DestructibleObject.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsshAuthenticationAttemptEventCallback(DestructibleObject Sender, int code, DestructibleObject event);
  }

  public final void invoke(DestructibleObject Sender, int code, DestructibleObject event)
  {
      invokeObjectFunc(new Object[] {Sender,code,event});
  }
}
