/*
 * Wraps a handler that reads one property of a resource so it can be called through a reflective
 * invoker. The handler is bound in one of three ways: from a Callback, from a target object with a
 * method name and parameter classes, or from a ready MethodRecord. invoke then packs its six
 * arguments into an Object array and passes them to the inherited invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBWebDAVReadPropertyEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVReadPropertyEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Array slots follow the Callback parameter order. Value and ErrCode go in as the caller's own
   * references, so the handler sees the same objects the caller holds.
   */
  public final void invoke(DestructibleObject Sender, String URL, String Name, String Namespace, TSBString Value, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 6);
    args[0] = Sender;
    args[1] = URL;
    args[2] = Name;
    args[3] = Namespace;
    args[4] = Value;
    args[5] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVReadPropertyEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  
  /**
   * The Class list repeats the parameter types of tsbWebDAVReadPropertyEventCallback in order,
   * with TSBString in the fifth place.
   */
  public TSBWebDAVReadPropertyEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVReadPropertyEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TSBString.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  /**
   * Binds no handler itself; only the superclass no-argument constructor runs.
   */
  public TSBWebDAVReadPropertyEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVReadPropertyEventCallback(DestructibleObject Sender, String URL, String Name, String Namespace, TSBString Value, TSBInteger ErrCode); 
  }  
}


;
