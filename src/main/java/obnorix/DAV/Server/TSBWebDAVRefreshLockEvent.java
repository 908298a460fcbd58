/*
 * Passes a lock-refresh request to a handler through a reflective invoker. The handler is bound
 * from a Callback, a method name with parameter classes, or a MethodRecord. invoke stores five
 * arguments, with Timeout boxed to Long, and forwards them to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVRefreshLockEvent extends VirtualClassMethodInvoker {
  public TSBWebDAVRefreshLockEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Returns nothing and ignores any value from invokeObjectFunc. result is handed over as the
   * caller's own TSBBoolean reference.
   */
  public final void invoke(DestructibleObject Sender, String URL, String LockToken, long Timeout, TSBBoolean result) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 5);
    args[0] = Sender;
    args[1] = URL;
    args[2] = LockToken;
    args[3] = Timeout;
    args[4] = result;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVRefreshLockEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }

  /**
   * long.class here matches the primitive Timeout parameter, not the boxed Long placed in the
   * array.
   */
  public TSBWebDAVRefreshLockEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVRefreshLockEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, long.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVRefreshLockEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVRefreshLockEventCallback(DestructibleObject Sender, String URL, String LockToken, long Timeout, TSBBoolean result); 
  }  
}
