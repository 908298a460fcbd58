/*
 * Tells a handler that an upload to a URL has completed, through a reflective invoker. The handler
 * is bound from a Callback, a method name with parameter classes, or a MethodRecord. invoke fills
 * a three-slot array and passes it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVUploadResourceCompletedEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVUploadResourceCompletedEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Takes only the URL and an error code. Data and size are handled by the upload and write
   * events.
   */
  public final void invoke(DestructibleObject Sender, String URL, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 3);
    args[0] = Sender;
    args[1] = URL;
    args[2] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }

  public TSBWebDAVUploadResourceCompletedEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * Three parameter classes, matching the three interface parameters in order.
   */
  public TSBWebDAVUploadResourceCompletedEvent(Callback aCallBack) {
  	// bind the callback in a temporary invoker and copy its method record into this one
  	new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVUploadResourceCompletedEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVUploadResourceCompletedEvent() {}

  public static interface Callback {
    public abstract void tsbWebDAVUploadResourceCompletedEventCallback(DestructibleObject Sender, String URL, TSBInteger ErrCode); 
  }  
}
