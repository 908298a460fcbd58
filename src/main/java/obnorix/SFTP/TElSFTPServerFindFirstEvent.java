/*
 * Binds a find-first handler and calls it with Sender, Path, a TSBObject Handle, a
 * TElSftpFileInfo, ResultCode and ResultMessage. These go to invokeObjectFunc as one Object array.
 * A target is bound from a MethodRecord, an object with a named method and signature, or a
 * Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindFirstEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerFindFirstEventCallback(DestructibleObject Sender, String Path, TSBObject Handle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerFindFirstEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, TSBObject Handle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // The Handle, FileInfo, ResultCode and ResultMessage objects go to the handler as they are,
    // with no copy.
    invokeObjectFunc(new Object[]{Sender, Path, Handle, FileInfo, ResultCode, ResultMessage});
  }

  public TElSFTPServerFindFirstEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerFindFirstEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerFindFirstEventCallback", new Class[]{DestructibleObject.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerFindFirstEvent() {}

}
