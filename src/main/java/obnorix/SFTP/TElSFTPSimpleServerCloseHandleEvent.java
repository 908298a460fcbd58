/*
 * Wraps a close-handle notification for dynamic dispatch. A handler is bound from a MethodRecord,
 * from a manager plus delegate name and parameter classes, or from a Callback. invoke hands its
 * five arguments on through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerCloseHandleEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerCloseHandleEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    DestructibleObject handle,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // The element order must match the parameter classes given at binding and the parameter order
    // of the Callback method.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    handle,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerCloseHandleEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerCloseHandleEvent(final Callback delegateCallback) {
    // A throwaway invoker resolves the Callback method by this name and class list, and
    // fpcDeepCopy is then called on its method with this instance's method as the argument. If the
    // interface method is renamed or its parameters change, this string and this list must change
    // with it.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerCloseHandleEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        DestructibleObject.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  /**
   * Only the superclass no-arg constructor runs, so this constructor binds no handler.
   */
  public TElSFTPSimpleServerCloseHandleEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerCloseHandleEventCallback(DestructibleObject sender, String path, DestructibleObject handle, TSBInteger errorCode, TSBString errorMessage);
  }
}
