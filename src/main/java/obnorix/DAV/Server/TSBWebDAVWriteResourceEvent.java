/*
 * Passes a chunk of resource bytes to a handler for writing, through a reflective invoker. The
 * handler is bound from a Callback, a method name with parameter classes, or a MethodRecord.
 * invoke fills a three-slot array and forwards it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVWriteResourceEvent extends VirtualClassMethodInvoker {
  public TSBWebDAVWriteResourceEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Data is stored as the caller's own array reference; no length argument accompanies it.
   */
  public final void invoke(DestructibleObject Sender, byte[] Data, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 3);
    args[0] = Sender;
    args[1] = Data;
    args[2] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVWriteResourceEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  
  /**
   * byte[].class names the array type, matching the Data parameter of the interface method.
   */
  public TSBWebDAVWriteResourceEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVWriteResourceEventCallback", new Class[]{DestructibleObject.class, byte[].class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVWriteResourceEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVWriteResourceEventCallback(DestructibleObject Sender, byte[] Data, TSBInteger ErrCode); 
  }  
}
