/*
 * Routes a find-next request to a bound handler. It carries the sender, a path, a search handle,
 * file info, an end flag and an error code holder. The handler comes from a MethodRecord, from a
 * manager and delegate name, or from a Callback. invoke forwards the six values through
 * invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindNextEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerFindNextEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String path,
    DestructibleObject searchHandle,
    final TElSftpFileInfo info,
    final TSBInteger eof,
    final TSBString errorCode) {
    // The array has six elements and no error message slot, in the order of the six bound classes.
    invokeObjectFunc(new Object[] { 
    sender,
    path,
    searchHandle,
    info,
    eof,
    errorCode });
  }
  
  public TElSFTPSimpleServerFindNextEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerFindNextEvent(final Callback delegateCallback) {
    // Resolves the Callback method with six classes in a temporary invoker, then calls fpcDeepCopy
    // on its method with this instance's method. Keep the list aligned with the Callback
    // signature.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerFindNextEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        DestructibleObject.class,
        TElSftpFileInfo.class,
        TSBInteger.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  public TElSFTPSimpleServerFindNextEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerFindNextEventCallback(DestructibleObject sender, String path, DestructibleObject searchHandle, TElSftpFileInfo info, TSBInteger eof, TSBString errorCode);
  }
}
