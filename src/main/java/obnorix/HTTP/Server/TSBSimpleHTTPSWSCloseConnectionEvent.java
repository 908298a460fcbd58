/*
 * Fires a handler for a closed connection through invoke with the sender, the connection id, a
 * wasClean flag and an int code. Handlers are bound from a MethodRecord, from a target object with
 * a method name and parameter types, or from a Callback implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
  SimpleHTTPSWSCloseConnection event handler
*/
public final class TSBSimpleHTTPSWSCloseConnectionEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSWSCloseConnectionEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, boolean wasClean, int code) {
    // Primitives are boxed here: connectionId to Long, wasClean to Boolean and code to Integer,
    // all in Callback parameter order.
    this.invokeObjectFunc(new Object[]{ sender, connectionId, wasClean, code });
  }
  
  public TSBSimpleHTTPSWSCloseConnectionEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSWSCloseConnectionEventCallback(DestructibleObject sender, long connectionId, boolean wasClean, int code);
  }
  
  public TSBSimpleHTTPSWSCloseConnectionEvent(Callback event) {
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSWSCloseConnectionEventCallback", 
      new Class[]{ DestructibleObject.class, long.class, boolean.class, int.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSWSCloseConnectionEvent() {
  }

}
