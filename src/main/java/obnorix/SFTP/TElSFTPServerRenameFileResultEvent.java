/*
 * Binds a rename-file-result handler and forwards Sender, OldPath, NewPath, Flags, ResultCode and
 * ResultMessage through invokeObjectFunc. It has the same argument list as the rename-file event
 * but its own class and callback name. A binding comes from a MethodRecord, a named method with
 * its signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRenameFileResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerRenameFileResultEventCallback(DestructibleObject Sender, String OldPath, String NewPath, int Flags, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerRenameFileResultEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String OldPath, String NewPath, int Flags, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // Flags is boxed to Integer. The string and result holder references are handed over
    // unchanged.
    invokeObjectFunc(new Object[]{Sender, OldPath, NewPath, Flags, ResultCode, ResultMessage});
  }

  public TElSFTPServerRenameFileResultEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerRenameFileResultEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerRenameFileResultEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, int.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerRenameFileResultEvent() {}

}
