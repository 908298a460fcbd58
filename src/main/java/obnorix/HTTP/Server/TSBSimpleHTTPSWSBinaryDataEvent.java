/*
 * Fires a binary-data handler through invoke(sender, connectionId, data, isFinal), with the
 * handler bound from a MethodRecord, from a target object with a method name and types, or from a
 * Callback implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
  SimpleHTTPSWSBinaryData event handler
*/
public final class TSBSimpleHTTPSWSBinaryDataEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSWSBinaryDataEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, byte[] data, boolean isFinal) {
    this.invokeObjectFunc(new Object[]{ sender, connectionId, data, isFinal });
  }
  
  public TSBSimpleHTTPSWSBinaryDataEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSWSBinaryDataEventCallback(DestructibleObject sender, long connectionId, byte[] data, boolean isFinal);
  }
  
  public TSBSimpleHTTPSWSBinaryDataEvent(Callback event) {
    try {
      VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSWSBinaryDataEventCallback", 
        new Class[]{ DestructibleObject.class, long.class, Class.forName("[B"), boolean.class});
      dummy.method.fpcDeepCopy(method);
    } catch (Throwable cause) {
      // rethrow passes any Throwable on without wrapping it; its RuntimeException return type lets
      // the call be written after throw, so the compiler sees the constructor end here.
      throw rethrow(cause);
    }
    
  }


  public TSBSimpleHTTPSWSBinaryDataEvent() {
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
	throw (T)cause;
  }

}
