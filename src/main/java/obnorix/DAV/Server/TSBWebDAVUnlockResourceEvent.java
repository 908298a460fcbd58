/*
 * Sends the release of a lock on a URL to a handler, through a reflective invoker. The handler is
 * bound from a Callback, a method name with parameter classes, or a MethodRecord. invoke places
 * four arguments, including the lock token, into an array and forwards it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVUnlockResourceEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVUnlockResourceEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Both URL and LockToken are Strings, so only their slot order tells them apart.
   */
  public final void invoke(DestructibleObject Sender, String URL, String LockToken, TSBBoolean Result) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 4);
    args[0] = Sender;
    args[1] = URL;
    args[2] = LockToken;
    args[3] = Result;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVUnlockResourceEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * The Class list has two String entries, in the same order as URL and LockToken.
   */
  public TSBWebDAVUnlockResourceEvent(Callback aCallBack) {
  	// bind the callback in a temporary invoker and copy its method record into this one
  	new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVUnlockResourceEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVUnlockResourceEvent() {}

  public static interface Callback {
    public abstract void tsbWebDAVUnlockResourceEventCallback(DestructibleObject Sender, String URL, String LockToken, TSBBoolean Result); 
  }  
}
