/*
 * Binds a read-symlink handler and forwards Sender, Path, FileInfo, ResultCode and ResultMessage
 * to it as an Object array through invokeObjectFunc. A target comes from a MethodRecord, an object
 * with a named method and signature, or a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerReadSymLinkEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerReadSymLinkEventCallback(DestructibleObject Sender, String Path, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerReadSymLinkEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // The handler gets the same FileInfo, ResultCode and ResultMessage objects the caller passed,
    // with no copy.
    invokeObjectFunc(new Object[]{Sender, Path, FileInfo, ResultCode, ResultMessage});
  }

  public TElSFTPServerReadSymLinkEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerReadSymLinkEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerReadSymLinkEventCallback", new Class[]{DestructibleObject.class, String.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerReadSymLinkEvent() {}

}
