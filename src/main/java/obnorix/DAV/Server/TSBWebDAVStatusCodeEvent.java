/*
 * Reports an HTTP status code to a handler, through a reflective invoker, together with the
 * request and response parameter objects. The handler is bound from a Callback, a method name with
 * parameter classes, or a MethodRecord. invoke puts the four arguments into an array and forwards
 * it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public final class TSBWebDAVStatusCodeEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVStatusCodeEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * StatusCode comes before the HTTP objects here. The Response argument is a parameters object,
   * not a stream as in the response event.
   */
  public final void invoke(DestructibleObject Sender, TSBInteger StatusCode, TElHTTPServerRequestParams Params, 
    TElHTTPServerResponseParams Response) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 4);
    args[0] = Sender;
    args[1] = StatusCode;
    args[2] = Params;
    args[3] = Response;
    
    this.invokeObjectFunc(args); 
  }
    
  public TSBWebDAVStatusCodeEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * Both HTTP parameter classes are imported from the HTTP server package. Their order here
   * matches the order of Params and Response.
   */
  public TSBWebDAVStatusCodeEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVStatusCodeEventCallback", new Class[]{DestructibleObject.class, TSBInteger.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVStatusCodeEvent() {}

  /**
   * Target type for the Callback constructor; its parameter list spans two source lines but
   * matches the four classes above.
   */
  public static interface Callback {
		public abstract void tsbWebDAVStatusCodeEventCallback(DestructibleObject Sender, TSBInteger StatusCode, TElHTTPServerRequestParams Params, 
      TElHTTPServerResponseParams Response); 
  }  
}
