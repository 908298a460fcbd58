/*
 * Forwards a query about the privileges supported at a URL for a principal to a handler, through a
 * reflective invoker. The handler comes from a Callback, a method name with parameter classes, or
 * a MethodRecord. invoke puts Sender, URL, User and ErrCode into a four-slot array and hands it to
 * invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVReadSupportedPrivilegesEvent  extends VirtualClassMethodInvoker {

  public TSBWebDAVReadSupportedPrivilegesEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * TElWebDAVPrincipal needs no import because it is declared in this same package.
   */
  public final void invoke(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 4);
    args[0] = Sender;
    args[1] = URL;
    args[2] = User;
    args[3] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
    
  public TSBWebDAVReadSupportedPrivilegesEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * Four classes are listed, in the same order as the four parameters of the interface method.
   */
  public TSBWebDAVReadSupportedPrivilegesEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVReadSupportedPrivilegesEventCallback", new Class[]{DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVReadSupportedPrivilegesEvent() {}

  /**
   * Target type for the Callback constructor; its one method name is the string used there.
   */
  public static interface Callback {
		public abstract void tsbWebDAVReadSupportedPrivilegesEventCallback(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, TSBInteger ErrCode); 
  }  
}
