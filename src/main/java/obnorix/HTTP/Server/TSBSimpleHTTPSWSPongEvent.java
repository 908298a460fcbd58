/*
 * Fires a pong handler, passing only a sender and a connection id through invoke; the handler is
 * bound from a MethodRecord, from an object with a method name and types, or from a Callback
 * implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
  SimpleHTTPSWSPong event handler
*/
public final class TSBSimpleHTTPSWSPongEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSWSPongEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId) {
    // connectionId is boxed to Long; the two-element array matches the two-type Class list used by
    // the Callback constructor.
    this.invokeObjectFunc(new Object[]{ sender, connectionId });
  }
  
  public TSBSimpleHTTPSWSPongEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSWSPongEventCallback(DestructibleObject sender, long connectionId);
  }
  
  public TSBSimpleHTTPSWSPongEvent(Callback event) {
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSWSPongEventCallback", 
      new Class[]{ DestructibleObject.class, long.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSWSPongEvent() {
  }

}
