/*
 * Passes a resource-deletion request to a handler through a reflective invoker. The handler is
 * bound from a Callback, a method name with parameter classes, or a MethodRecord. invoke fills a
 * three-slot array and forwards it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVRemoveResourceEvent extends VirtualClassMethodInvoker {
  public TSBWebDAVRemoveResourceEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * The third slot holds RecursiveLevel, which sits where the interface method declares
   * RequestDepth; both have the type TSBInteger.
   */
  public final void invoke(DestructibleObject Sender, String URL, TSBInteger RecursiveLevel) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 3);
    args[0] = Sender;
    args[1] = URL;
    args[2] = RecursiveLevel;
    
    this.invokeObjectFunc(args); 
  }
    
  
  public TSBWebDAVRemoveResourceEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * There are only three parameter classes, the shortest list among these delete and rename
   * events.
   */
  public TSBWebDAVRemoveResourceEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVRemoveResourceEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVRemoveResourceEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVRemoveResourceEventCallback(DestructibleObject Sender, String URL, TSBInteger RequestDepth); 
  }  
}
