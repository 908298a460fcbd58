/*
 * Fires a handler with a sender, a connection id and a TElStringList of headers through invoke.
 * The handler is bound from a MethodRecord, from an object with a method name and parameter types,
 * or from a Callback implementation.
 */
package obnorix.HTTP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;

/**
  SimpleHTTPSServerPreparedHeaders event handler
*/
public final class TSBSimpleHTTPSServerPreparedHeadersEvent extends VirtualClassMethodInvoker
{
  public TSBSimpleHTTPSServerPreparedHeadersEvent(MethodRecord record) {
    super(record);
  }
  
  /**
     Invoke event handlers for the specified event.
  */
  final public void invoke(DestructibleObject sender, long connectionId, TElStringList headers) {
    this.invokeObjectFunc(new Object[]{ sender, connectionId, headers });
  }
  
  public TSBSimpleHTTPSServerPreparedHeadersEvent(Object targetObject /* Object */, String methodName /* MethodName */, Class[] paramTypes /* ParamTypes */) {
    super(targetObject, methodName, paramTypes);
  }

  public static interface Callback {
    void tsbSimpleHTTPSServerPreparedHeadersEventCallback(DestructibleObject sender, long connectionId, TElStringList headers);
  }
  
  public TSBSimpleHTTPSServerPreparedHeadersEvent(Callback event) {
    // Builds a throwaway invoker against the callback's method, then passes this instance's
    // inherited method field to fpcDeepCopy on that invoker's record; the name and Class array
    // repeat the Callback declaration and must change together with it.
    VirtualClassMethodInvoker dummy = new VirtualClassMethodInvoker(event, "tsbSimpleHTTPSServerPreparedHeadersEventCallback", 
      new Class[]{ DestructibleObject.class, long.class, TElStringList.class});
    dummy.method.fpcDeepCopy(method);
  }


  public TSBSimpleHTTPSServerPreparedHeadersEvent() {
  }

}
