/*
 * Notifies a Callback with only the sender through the reflective invoker base. The Callback
 * constructor binds tsbTerminalChangeNotificationEventCallback by name, and invoke wraps Sender in
 * a one-element array for invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTerminalChangeNotificationEvent extends VirtualClassMethodInvoker {

  public TSBTerminalChangeNotificationEvent(MethodRecord record)
  {
      super(record);
  }

  /**
   * TSBChangeNotification builds its E field with this constructor.
   */
  public TSBTerminalChangeNotificationEvent()
  {
  }

  public TSBTerminalChangeNotificationEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBTerminalChangeNotificationEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbTerminalChangeNotificationEventCallback", new Class[] {DestructibleObject.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbTerminalChangeNotificationEventCallback(DestructibleObject Sender);
  }

  public final void invoke(DestructibleObject Sender)
  {
      invokeObjectFunc(new Object[] {Sender});
  }
}
