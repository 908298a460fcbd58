/*
 * Carries a find-close notification to a bound handler: the sender, a path, a search handle and
 * two error holders. The binding comes from a MethodRecord, from a manager with delegate name and
 * parameter classes, or from a Callback. invoke forwards all five values as one Object array.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindCloseEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerFindCloseEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    DestructibleObject handle,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // The elements go in the same order as the bound parameter classes and the Callback signature.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    handle,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerFindCloseEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerFindCloseEvent(final Callback delegateCallback) {
    // Resolves the Callback method by its name and these five classes in a temporary invoker,
    // which is not stored. fpcDeepCopy is then called on that invoker's method with this
    // instance's method. The name and the list must stay in step with the interface method.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerFindCloseEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        DestructibleObject.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  /**
   * Nothing is bound here; only the superclass no-arg constructor runs.
   */
  public TElSFTPSimpleServerFindCloseEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerFindCloseEventCallback(DestructibleObject sender, String path, DestructibleObject handle, TSBInteger errorCode, TSBString errorMessage);
  }
}
