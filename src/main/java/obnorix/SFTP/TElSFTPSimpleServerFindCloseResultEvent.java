/*
 * Forwards a find-close result to a handler bound by MethodRecord, by manager and delegate name,
 * or by Callback. The four values are the sender, a path and two error holders. invoke is the
 * single entry point and passes them as an Object array.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindCloseResultEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerFindCloseResultEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // No handle is passed here, so the array has four elements, matching the four classes bound in
    // the Callback constructor.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerFindCloseResultEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerFindCloseResultEvent(final Callback delegateCallback) {
    // The class list has four entries, in the same order as the Callback method. fpcDeepCopy is
    // called on the temporary invoker's method with this instance's method, and the temporary is
    // then dropped.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerFindCloseResultEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  public TElSFTPSimpleServerFindCloseResultEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerFindCloseResultEventCallback(DestructibleObject sender, String path, TSBInteger errorCode, TSBString errorMessage);
  }
}
