/*
 * Sends a rename or move of a resource from one URL to another to a handler, through a reflective
 * invoker. The handler comes from a Callback, a method name with parameter classes, or a
 * MethodRecord. invoke packs five arguments, with Overwrite boxed to Boolean, and passes them to
 * invokeObjectFunc.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import java.lang.reflect.Array;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVRenameResourceEvent extends VirtualClassMethodInvoker {

  public TSBWebDAVRenameResourceEvent(MethodRecord mRec) {
    super(mRec);
  } 

  /**
   * Slot order is source first, then target. Swapping SourceURL and TargetURL here would reverse
   * the operation the handler sees.
   */
  public final void invoke(DestructibleObject Sender, String SourceURL, String TargetURL, boolean Overwrite, TSBInteger ErrCode) {
    Object[] args = (Object[]) Array.newInstance(Object.class, 5);
    args[0] = Sender;
    args[1] = SourceURL;
    args[2] = TargetURL;
    args[3] = Overwrite;
    args[4] = ErrCode;
    
    this.invokeObjectFunc(args); 
  }
    
  
  public TSBWebDAVRenameResourceEvent(Object aCallback, String aMethodName, Class[] aParamList) {
    super(aCallback, aMethodName, aParamList);
  }
  
  /**
   * boolean.class matches the primitive Overwrite parameter of the interface method.
   */
  public TSBWebDAVRenameResourceEvent(Callback aCallBack) {
    // bind the callback in a temporary invoker and copy its method record into this one
    new VirtualClassMethodInvoker(aCallBack, "tsbWebDAVRenameResourceEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, boolean.class, TSBInteger.class}).method.fpcDeepCopy(method);
  }

  public TSBWebDAVRenameResourceEvent() {}

  public static interface Callback {
		public abstract void tsbWebDAVRenameResourceEventCallback(DestructibleObject Sender, String SourceURL, String TargetURL, boolean Overwrite, TSBInteger ErrCode); 
  }  
}
