/*
 * Lets server code call a handler that fills a byte buffer, through a reflective invoker. A
 * handler is bound from a Callback, from a method name with parameter classes, or from a
 * MethodRecord. invoke boxes the five arguments into an Object array and forwards it to
 * invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVReadResourceEvent extends VirtualClassMethodInvoker {
  
  public TSBWebDAVReadResourceEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * MaxBytesCount is autoboxed to Integer in its slot. Buffer is stored as the same array
   * reference, so bytes the handler writes into it land in the caller's array.
   */
  public final void invoke(DestructibleObject Sender, byte[] Buffer, int MaxBytesCount, TSBInteger BytesCopied, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 5);
    args[0] = Sender;
    args[1] = Buffer;
    args[2] = MaxBytesCount;
    args[3] = BytesCopied;
    args[4] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVReadResourceEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  
  /**
   * The Class list uses int.class for MaxBytesCount, matching the primitive parameter of the
   * interface method.
   */
  public TSBWebDAVReadResourceEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVReadResourceEventCallback", new Class[]{DestructibleObject.class, byte[].class, int.class, TSBInteger.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVReadResourceEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVReadResourceEventCallback(DestructibleObject Sender, byte[] Buffer, int MaxBytesCount, TSBInteger BytesCopied, TSBInteger ErrCode); 
  }  
}


;
