/*
 * Passes an access-control update for a URL and principal to a handler, through a reflective
 * invoker, together with the entry data, an error parameter object and an error code. The handler
 * is bound from a Callback, a method name with parameter classes, or a MethodRecord. invoke stores
 * six arguments in the callback's order and forwards them to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBInteger;

public final class TSBWebDAVSetACLEvent extends VirtualClassMethodInvoker {
  
  public TSBWebDAVSetACLEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Data is obnorix.Base.ArrayList, per the import, not java.util.ArrayList.
   */
  public final void invoke(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, ArrayList Data, TElWebDAVACLErrorParam ErrorParam, TSBInteger ErrCode) {
    // The array size equals the number of callback parameters, six, so each argument lands at the
    // index of its parameter.
    Object[] args = (Object[]) Array.newInstance(Object.class, 6);
    args[0] = Sender;
    args[1] = URL;
    args[2] = User;
    args[3] = Data;
    args[4] = ErrorParam;
    args[5] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVSetACLEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * TElWebDAVACLErrorParam and TElWebDAVPrincipal come from this package. The other four types are
   * imported or belong to java.lang.
   */
  public TSBWebDAVSetACLEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVSetACLEventCallback", new Class[]{DestructibleObject.class, String.class, TElWebDAVPrincipal.class, ArrayList.class, TElWebDAVACLErrorParam.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVSetACLEvent() {}

  /**
   * Target type for the Callback constructor; it is the only handler signature these six classes
   * describe.
   */
  public static interface Callback {
		public abstract void tsbWebDAVSetACLEventCallback(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, ArrayList Data, TElWebDAVACLErrorParam ErrorParam, TSBInteger ErrCode); 
  }  
}
