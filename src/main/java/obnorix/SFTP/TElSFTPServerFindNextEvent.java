/*
 * Binds a find-next handler and forwards Sender, Handle, FileInfo, ResultCode and ResultMessage to
 * it as an Object array through invokeObjectFunc. A target comes from a MethodRecord, a named
 * method and its signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindNextEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerFindNextEventCallback(DestructibleObject Sender, DestructibleObject Handle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerFindNextEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, DestructibleObject Handle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // The order must match the Callback declaration. FileInfo and the result holders are handed
    // over by reference, not copied.
    invokeObjectFunc(new Object[]{Sender, Handle, FileInfo, ResultCode, ResultMessage});
  }

  public TElSFTPServerFindNextEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerFindNextEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerFindNextEventCallback", new Class[]{DestructibleObject.class, DestructibleObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerFindNextEvent() {}

}
