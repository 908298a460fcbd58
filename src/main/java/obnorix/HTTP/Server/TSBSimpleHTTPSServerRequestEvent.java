/*
 * Fires a request handler via invoke with the sender, a connection id, the request parameters, the
 * response parameters and a TSBBoolean. The handler may be bound from a MethodRecord, from a
 * target object with a method name and parameter types, or from an object implementing Callback.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

/**
  SimpleHTTPSServerRequest event handler
*/
public final class TSBSimpleHTTPSServerRequestEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSServerRequestEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, TElHTTPServerRequestParams parameters, TElHTTPServerResponseParams response, TSBBoolean handled) {
    // The five arguments are packed in Callback order, with connectionId boxed to Long; this is
    // the same shape the Class list in the Callback constructor declares, so both must stay in
    // step.
    this.invokeObjectFunc(new Object[]{ sender, connectionId, parameters, response, handled });
  }
  
  public TSBSimpleHTTPSServerRequestEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSServerRequestEventCallback(DestructibleObject sender, long connectionId, TElHTTPServerRequestParams parameters, TElHTTPServerResponseParams response, TSBBoolean handled);
  }
  
  public TSBSimpleHTTPSServerRequestEvent(Callback event) {
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSServerRequestEventCallback", 
      new Class[]{ DestructibleObject.class, long.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, TSBBoolean.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSServerRequestEvent() {
  }

}
