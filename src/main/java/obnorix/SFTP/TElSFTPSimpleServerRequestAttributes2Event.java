/*
 * Passes a request for file attributes to a bound handler. It carries the sender, a handle string,
 * a file object, an attributes object, and error code and message holders. Binding comes from a
 * MethodRecord, from a manager with delegate name and parameter classes, or from a Callback.
 * invoke forwards the six values through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerRequestAttributes2Event extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerRequestAttributes2Event(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String handle,
    DestructibleObject fileObject,
    final TElSftpFileAttributes attributes,
    final TSBInteger errorCode,
    final TSBString errorMessage) {
    // The attributes object is placed by reference at index 3, between fileObject and errorCode,
    // as in the bound class list.
    invokeObjectFunc(new Object[] { 
    sender,
    handle,
    fileObject,
    attributes,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerRequestAttributes2Event(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerRequestAttributes2Event(final Callback delegateCallback) {
    // A temporary invoker looks up the Callback method by this name and these six classes, and
    // fpcDeepCopy is then called on its method with this instance's method. The temporary is not
    // kept. The list must follow the Callback parameter order.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerRequestAttributes2EventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        DestructibleObject.class,
        TElSftpFileAttributes.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  /**
   * Only the superclass no-arg constructor runs; no handler is bound.
   */
  public TElSFTPSimpleServerRequestAttributes2Event() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerRequestAttributes2EventCallback(DestructibleObject sender, String handle, DestructibleObject fileObject, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage);
  }
}
