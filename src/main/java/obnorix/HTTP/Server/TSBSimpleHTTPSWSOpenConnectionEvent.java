/*
 * Fires an open-connection handler through invoke, passing the sender, the connection id and a
 * TElWebSocketServer. The handler comes from a MethodRecord, from an object with a method name and
 * types, or from a Callback implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
  SimpleHTTPSWSOpenConnection event handler
*/
public final class TSBSimpleHTTPSWSOpenConnectionEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSWSOpenConnectionEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, TElWebSocketServer aserver) {
    this.invokeObjectFunc(new Object[]{ sender, connectionId, aserver });
  }
  
  public TSBSimpleHTTPSWSOpenConnectionEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSWSOpenConnectionEventCallback(DestructibleObject sender, long connectionId, TElWebSocketServer aserver);
  }
  
  public TSBSimpleHTTPSWSOpenConnectionEvent(Callback event) {
    // The temporary invoker is bound to the Callback object under a name and Class array that
    // mirror the interface method; its record then receives this instance's method field through
    // fpcDeepCopy, and the temporary is not kept.
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSWSOpenConnectionEventCallback", 
      new Class[]{ DestructibleObject.class, long.class, TElWebSocketServer.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSWSOpenConnectionEvent() {
  }

}
