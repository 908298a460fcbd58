/*
 * Wraps a set-variable handler that takes sender, scope, name, arguments and value as an invocable
 * event object. The handler can come from a Callback implementation, a method record, or a target
 * object with a method name and parameter types. invoke packs the five arguments into one array
 * for the inherited invoker.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElExprSetVariableEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tElExprSetVariableEventCallback(DestructibleObject Sender, String Scope, String Name, Object[] Args, Object Value);
  }
  
  public TElExprSetVariableEvent()
  {
  }

  public TElExprSetVariableEvent(Callback callback)
  {
    // Bind the callback through a temporary invoker and copy its method record into this event
    new VirtualClassMethodInvoker(callback, "tElExprSetVariableEventCallback", new Class<?>[] {DestructibleObject.class, String.class, String.class, Object[].class, Object.class}).method.fpcDeepCopy(method);
  }
  
  public TElExprSetVariableEvent(MethodRecord mInfo)
  {
    super(mInfo);
  }
  
  public TElExprSetVariableEvent(Object target, String methodName, Class<?>[] parameterTypes)
  {
    super(target, methodName, parameterTypes);
  }
  
  /**
   * The array order must match the parameter type order the callback constructor registers,
   * because the inherited invoker receives the arguments positionally.
   */
  public final void invoke(DestructibleObject Sender, String Scope, String Name, Object[] Args, Object Value)
  {
    invokeObjectFunc(new Object[] {Sender, Scope, Name, Args, Value});
  }
}
