/*
 * Hands an incoming HTTP request to a handler, through a reflective invoker: its parameters and
 * its body as a memory stream. The handler is bound from a Callback, a method name with parameter
 * classes, or a MethodRecord. invoke places the three arguments into an array and forwards it to
 * invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TElMemoryStream;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;

public final class TSBWebDAVRequestEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVRequestEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Params and Request are passed by reference, so the handler works on the same request objects
   * as the caller.
   */
  public final void invoke(DestructibleObject Sender, TElHTTPServerRequestParams Params, TElMemoryStream Request) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 3);
    args[0] = Sender;
    args[1] = Params;
    args[2] = Request;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVRequestEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
   /**
    * The parameter classes come from two packages: TElHTTPServerRequestParams from the HTTP server
    * package and TElMemoryStream from Base.
    */
   public TSBWebDAVRequestEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVRequestEventCallback", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TElMemoryStream.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVRequestEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVRequestEventCallback(DestructibleObject Sender, TElHTTPServerRequestParams Params, TElMemoryStream Request); 
  }  
}
