/*
 * Dispatches a find-first request with seven arguments to a bound handler: the sender, a parent
 * path, and holder objects for the search handle, file info, end flag and two error values. The
 * handler is bound from a MethodRecord, from a manager with delegate name, or from a Callback.
 * invoke sends the values on through invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPSimpleServerFindFirstEvent extends VirtualClassMethodInvoker {
  public TElSFTPSimpleServerFindFirstEvent(MethodRecord methodRecord) {
    super(methodRecord);
  }

  public final void invoke(
    DestructibleObject sender,
    String parentPath,
    final TSBObject searchHandle,
    final TElSftpFileInfo info,
    final TSBInteger eof,
    final TSBString errorCode,
    final TSBString errorMessage) {
    // errorCode is typed TSBString in this event, so a bound handler must accept a TSBString in
    // that slot. The array follows the seven classes listed at binding.
    invokeObjectFunc(new Object[] { 
    sender,
    parentPath,
    searchHandle,
    info,
    eof,
    errorCode,
    errorMessage });
  }
  
  public TElSFTPSimpleServerFindFirstEvent(Object manager, String delegateName, Class[] parameterClasses) {
    super(manager, delegateName, parameterClasses);
  }
  
  public TElSFTPSimpleServerFindFirstEvent(final Callback delegateCallback) {
    // TSBString appears twice at the end, matching errorCode and errorMessage in the Callback
    // method. After lookup, the temporary invoker's method gets fpcDeepCopy called with this
    // instance's method.
    new VirtualClassMethodInvoker(delegateCallback, "tElSFTPSimpleServerFindFirstEventCallback", new Class[] {
        DestructibleObject.class,
        String.class,
        TSBObject.class,
        TElSftpFileInfo.class,
        TSBInteger.class,
        TSBString.class,
        TSBString.class }).method.fpcDeepCopy(method);
  }

  public TElSFTPSimpleServerFindFirstEvent() {
  }
  
  public static interface Callback {
    void tElSFTPSimpleServerFindFirstEventCallback(DestructibleObject sender, String parentPath, TSBObject searchHandle, TElSftpFileInfo info, TSBInteger eof, TSBString errorCode, TSBString errorMessage);
  }
}
