/*
 * Hands an outgoing HTTP response to a handler, through a reflective invoker: its parameters and
 * its body as a memory stream. The handler is bound from a Callback, a method name with parameter
 * classes, or a MethodRecord. invoke packs the three arguments into an array and forwards it to
 * invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TElMemoryStream;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public final class TSBWebDAVResponseEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVResponseEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Response is the caller's own stream reference, so anything the handler writes into it is
   * visible to the caller afterward.
   */
  public final void invoke(DestructibleObject Sender, TElHTTPServerResponseParams Params, TElMemoryStream Response) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 3);
    args[0] = Sender;
    args[1] = Params;
    args[2] = Response;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVResponseEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * This mirrors the request event, but uses TElHTTPServerResponseParams as the second parameter
   * class.
   */
  public TSBWebDAVResponseEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVResponseEventCallback", new Class[]{DestructibleObject.class, TElHTTPServerResponseParams.class, TElMemoryStream.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVResponseEvent() {}

  public static interface Callback {
  	public abstract void tsbWebDAVResponseEventCallback(DestructibleObject Sender, TElHTTPServerResponseParams Params, TElMemoryStream Response); 
  }  
}
