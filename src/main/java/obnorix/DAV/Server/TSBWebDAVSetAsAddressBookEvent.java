/*
 * Asks a handler to mark the resource at a URL as an address book for a principal, through a
 * reflective invoker. The handler is bound from a Callback, a method name with parameter classes,
 * or a MethodRecord. invoke fills a four-slot array and passes it to invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVSetAsAddressBookEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVSetAsAddressBookEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Its arguments have the same shape as TSBWebDAVSetAsCalendarEvent; only the callback method
   * name differs.
   */
  public final void invoke(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, TSBBoolean Result) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 4);
    args[0] = Sender;
    args[1] = URL;
    args[2] = User;
    args[3] = Result;
    
    this.invokeObjectFunc(args); 
  }
  
  public TSBWebDAVSetAsAddressBookEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * The Class list is identical to the calendar event's list. The method name alone selects
   * tsbWebDAVSetAsAddressBookEventCallback.
   */
  public TSBWebDAVSetAsAddressBookEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVSetAsAddressBookEventCallback", new Class[]{DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVSetAsAddressBookEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVSetAsAddressBookEventCallback(DestructibleObject Sender, String URL, TElWebDAVPrincipal User, TSBBoolean Result); 
  }  
}
