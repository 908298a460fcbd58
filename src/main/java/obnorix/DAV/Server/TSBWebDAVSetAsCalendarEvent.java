/*
 * Asks a handler to mark the resource at a URL as a calendar for a principal, through a reflective
 * invoker. The handler is bound from a Callback, a method name with parameter classes, or a
 * MethodRecord. invoke packs four arguments into an array and forwards it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVSetAsCalendarEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVSetAsCalendarEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Result is passed as the caller's TSBBoolean reference. The method itself returns nothing.
   */
  public final void invoke(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, TSBBoolean Result) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 4);
    args[0] = Sender;
    args[1] = URL;
    args[2] = User;
    args[3] = Result;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVSetAsCalendarEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * The method name string must match the interface method below exactly, including case.
   */
  public TSBWebDAVSetAsCalendarEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVSetAsCalendarEventCallback", new Class[]{DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVSetAsCalendarEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVSetAsCalendarEventCallback(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, TSBBoolean Result); 
  }  

}
