/*
 * Fires a text-data handler through invoke(sender, connectionId, text, isFinal); the handler is
 * bound from a MethodRecord, from an object with a method name and parameter types, or from a
 * Callback implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
  SimpleHTTPSWSTextData event handler
*/
public final class TSBSimpleHTTPSWSTextDataEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSWSTextDataEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, String text, boolean isFinal) {
    this.invokeObjectFunc(new Object[]{ sender, connectionId, text, isFinal });
  }
  
  public TSBSimpleHTTPSWSTextDataEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSWSTextDataEventCallback(DestructibleObject sender, long connectionId, String text, boolean isFinal);
  }
  
  public TSBSimpleHTTPSWSTextDataEvent(Callback event) {
    // The method name and Class array must equal the Callback declaration, since they are the only
    // link between the interface and the temporary invoker; fpcDeepCopy on that invoker's record
    // then receives this instance's method field.
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSWSTextDataEventCallback", 
      new Class[]{ DestructibleObject.class, long.class, String.class, boolean.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSWSTextDataEvent() {
  }

}
