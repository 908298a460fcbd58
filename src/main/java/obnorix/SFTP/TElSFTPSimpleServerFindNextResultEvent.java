/*
 * Hands a find-next result to a handler bound by MethodRecord, by manager and delegate name, or by
 * Callback. The result is the sender, a path, a search handle, and error code and message holders.
 * invoke packs the five values into an Object array for invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindNextResultEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerFindNextResultEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    DestructibleObject searchHandle,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // The order matches the bound classes: DestructibleObject, String, DestructibleObject,
    // TSBInteger, TSBString.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    searchHandle,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerFindNextResultEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerFindNextResultEvent(final Callback delegateCallback) {
    // The temporary invoker exists only to resolve the Callback method by name and class list.
    // Calling fpcDeepCopy on its method with this instance's method is its one lasting effect, and
    // the temporary is not stored.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerFindNextResultEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        DestructibleObject.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  public TElSFTPSimpleServerFindNextResultEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerFindNextResultEventCallback(DestructibleObject sender, String path, DestructibleObject searchHandle, TSBInteger errorCode, TSBString errorMessage);
  }
}
