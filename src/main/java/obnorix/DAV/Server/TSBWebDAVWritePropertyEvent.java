/*
 * Sends a new value for a named property of a resource to a handler, through a reflective invoker.
 * The handler is bound from a Callback, a method name with parameter classes, or a MethodRecord.
 * invoke packs six arguments into an array and forwards it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVWritePropertyEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVWritePropertyEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Value is a plain String here, whereas the read property event passes a TSBString in that
   * position.
   */
  public final void invoke(DestructibleObject Sender, String URL, String Name, String Namespace, String Value, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 6);
    args[0] = Sender;
    args[1] = URL;
    args[2] = Name;
    args[3] = Namespace;
    args[4] = Value;
    args[5] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
    
  
  public TSBWebDAVWritePropertyEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * Four String classes follow DestructibleObject, for URL, Name, Namespace and Value in that
   * order.
   */
  public TSBWebDAVWritePropertyEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVWritePropertyEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, String.class, String.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVWritePropertyEvent() {}

  /**
   * Target type for the Callback constructor; its method name must match the string used there.
   */
  public static interface Callback {
		public abstract void tsbWebDAVWritePropertyEventCallback(DestructibleObject Sender, String URL, String Name, String Namespace, String Value, TSBInteger ErrCode); 
  }  
}
