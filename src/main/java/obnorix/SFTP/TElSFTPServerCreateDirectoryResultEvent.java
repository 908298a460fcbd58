/*
 * Wraps a create-directory-result handler so it can be called through invokeObjectFunc with a
 * fixed set of arguments: Sender, Path, Attributes, ResultCode and ResultMessage. The handler can
 * be bound in three ways: from a MethodRecord, from an object plus a method name and signature, or
 * from a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateDirectoryResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerCreateDirectoryResultEventCallback(DestructibleObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerCreateDirectoryResultEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // The array elements must follow the Callback parameter order. No argument is copied, so the
    // handler receives the caller's own ResultCode and ResultMessage objects.
    invokeObjectFunc(new Object[]{Sender, Path, Attributes, ResultCode, ResultMessage});
  }

  /**
   * Accepts any object. The target method is chosen by MethodName and MethodSignature rather than
   * by the Callback interface.
   */
  public TElSFTPServerCreateDirectoryResultEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerCreateDirectoryResultEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerCreateDirectoryResultEventCallback", new Class[]{DestructibleObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  /**
   * Nothing in this class assigns a target after this constructor runs.
   */
  public TElSFTPServerCreateDirectoryResultEvent() {}

}
