/*
 * Passes an open-file request to a bound handler. It carries the sender and a path, three int
 * values for access, flags and attributes, and a file attributes object. It also carries holders
 * for the handle object, error code, error string and handle string. Binding comes from a
 * MethodRecord, from a manager with delegate name and classes, or from a Callback. invoke boxes
 * the ints and forwards all ten values.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerOpenFileEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerOpenFileEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    int desiredAccess,
    int flags,
    int attributes,
    TElSftpFileAttributes fileAttributes,
    final TSBObject handleObject,
    final TSBInteger errorCode,
    final TSBString errorString,
    final TSBString handleString) {
    // The three ints are boxed explicitly so they fit the Object array. For example, desiredAccess
    // 3 becomes Integer 3 at index 2, after sender and path.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    Integer.valueOf(desiredAccess),
    Integer.valueOf(flags),
    Integer.valueOf(attributes),
    fileAttributes,
    handleObject,
    errorCode,
    errorString,
    handleString });
  }
  
  public TElSFTPSimpleServerOpenFileEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerOpenFileEvent(final Callback delegateCallback) {
    // The primitive slots are declared as int.class, not Integer.class, to match the int
    // parameters of the Callback method. Lookup by this name and these ten classes happens in a
    // temporary invoker, whose method then gets fpcDeepCopy called with this instance's method.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerOpenFileEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        int.class,
        int.class,
        int.class,
        TElSftpFileAttributes.class,
        TSBObject.class,
        TSBInteger.class,
        TSBString.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  public TElSFTPSimpleServerOpenFileEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerOpenFileEventCallback(DestructibleObject sender, String path, int desiredAccess, int flags, int attributes, TElSftpFileAttributes fileAttributes, TSBObject handleObject, TSBInteger errorCode, TSBString errorString, TSBString handleString);
  }
}
