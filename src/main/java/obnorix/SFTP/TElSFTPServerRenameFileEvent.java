/*
 * Binds a rename-file handler and calls it with Sender, OldPath, NewPath, an int Flags, ResultCode
 * and ResultMessage through invokeObjectFunc. A target is bound from a MethodRecord, an object
 * with a named method and signature, or a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRenameFileEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerRenameFileEventCallback(DestructibleObject Sender, String OldPath, String NewPath, int Flags, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerRenameFileEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String OldPath, String NewPath, int Flags, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // Flags is autoboxed to Integer. OldPath must precede NewPath, and because both are Strings,
    // the compiler cannot check that order.
    invokeObjectFunc(new Object[]{Sender, OldPath, NewPath, Flags, ResultCode, ResultMessage});
  }

  public TElSFTPServerRenameFileEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerRenameFileEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerRenameFileEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, int.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerRenameFileEvent() {}

}
