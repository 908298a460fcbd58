/*
 * Sends a request to delete a named property of a resource to a handler, through a reflective
 * invoker. The handler is bound from a Callback, a method name with parameter classes, or a
 * MethodRecord. invoke builds a five-slot argument array and passes it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVRemovePropertyEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVRemovePropertyEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Unlike the read and write property events, this one has no Value argument, so ErrCode takes
   * the last slot.
   */
  public final void invoke(DestructibleObject Sender, String URL, String Name, String Namespace, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 5);
    args[0] = Sender;
    args[1] = URL;
    args[2] = Name;
    args[3] = Namespace;
    args[4] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
    
  
  public TSBWebDAVRemovePropertyEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * Three String classes follow DestructibleObject, for URL, Name and Namespace in that order.
   */
  public TSBWebDAVRemovePropertyEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVRemovePropertyEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVRemovePropertyEvent() {}

  /**
   * Target type for the Callback constructor; the method name string there must match this one.
   */
  public static interface Callback {
		public abstract void tsbWebDAVRemovePropertyEventCallback(DestructibleObject Sender, String URL, String Name, String Namespace, TSBInteger ErrCode); 
  }  
}
