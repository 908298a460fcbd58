/*
 * Delivers a find-first result to a handler bound from a MethodRecord, from a manager with
 * delegate name and parameter classes, or from a Callback. The six values include a path, a search
 * spec string and the search handle. invoke is the call path and forwards them as an Object array.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindFirstResultEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerFindFirstResultEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    String spec,
    DestructibleObject searchHandle,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // path and spec are both String, so swapping them would still fit the bound classes. Keep the
    // parameter order of the Callback method.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    spec,
    searchHandle,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerFindFirstResultEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerFindFirstResultEvent(final Callback delegateCallback) {
    // The six-entry class list mirrors the Callback parameters in order. A temporary invoker
    // resolves the method by name, and fpcDeepCopy is called on its method with this instance's
    // method.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerFindFirstResultEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        String.class,
        DestructibleObject.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  public TElSFTPSimpleServerFindFirstResultEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerFindFirstResultEventCallback(DestructibleObject sender, String path, String spec, DestructibleObject searchHandle, TSBInteger errorCode, TSBString errorMessage);
  }
}
