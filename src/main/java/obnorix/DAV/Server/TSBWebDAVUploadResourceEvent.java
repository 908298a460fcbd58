/*
 * Announces an upload to a URL to a handler, through a reflective invoker, passing a lock value
 * and a size. The handler is bound from a Callback, a method name with parameter classes, or a
 * MethodRecord. invoke boxes IsLocked to Long and Size to Integer, then forwards all five
 * arguments to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVUploadResourceEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVUploadResourceEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * IsLocked is declared as a long, not a boolean, and keeps that type in the interface as well.
   */
  public final void invoke(DestructibleObject Sender, String URL, long IsLocked, int Size, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 5);
    args[0] = Sender;
    args[1] = URL;
    args[2] = IsLocked;
    args[3] = Size;
    args[4] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }

  public TSBWebDAVUploadResourceEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * long.class and int.class match the primitive parameters of the interface method, not the boxed
   * values stored in the array.
   */
  public TSBWebDAVUploadResourceEvent(Callback aCallBack) {
  	// bind the callback in a temporary invoker and copy its method record into this one
  	new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVUploadResourceEventCallback", new Class[]{DestructibleObject.class, String.class, long.class, int.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVUploadResourceEvent() {}

  public static interface Callback {
    public abstract void tsbWebDAVUploadResourceEventCallback(DestructibleObject Sender, String URL, long IsLocked, int Size, TSBInteger ErrCode); 
  }  
}
