/*
 * Wraps one event handler so server code can fire it with invoke(sender, connectionId, fileName,
 * errorCode). The binding comes from a MethodRecord, from a target object with a method name and
 * parameter types, or from a Callback implementation; the no-argument constructor only runs the
 * superclass default constructor.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
  SimpleHTTPSServerFileError event handler
*/
public final class TSBSimpleHTTPSServerFileErrorEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSServerFileErrorEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, String fileName, int errorCode) {
    // Arguments go into the array in Callback parameter order; connectionId and errorCode are
    // autoboxed to Long and Integer.
    this.invokeObjectFunc(new Object[]{ sender, connectionId, fileName, errorCode });
  }
  
  public TSBSimpleHTTPSServerFileErrorEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSServerFileErrorEventCallback(DestructibleObject sender, long connectionId, String fileName, int errorCode);
  }
  
  public TSBSimpleHTTPSServerFileErrorEvent(Callback event) {
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSServerFileErrorEventCallback", 
      new Class[]{ DestructibleObject.class, long.class, String.class, int.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSServerFileErrorEvent() {
  }

}
