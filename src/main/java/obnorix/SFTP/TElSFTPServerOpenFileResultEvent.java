/*
 * Binds an open-file-result handler and calls it with Sender, OldPath, Path, three int values,
 * Attributes, a Handle, ResultCode and ResultMessage through invokeObjectFunc. Unlike the
 * open-file event, invoke gives the handler a fresh copy of Handle instead of the caller's object.
 * A target is bound from a MethodRecord, a named method with a signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerOpenFileResultEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerOpenFileResultEventCallback(DestructibleObject Sender, String OldPath, String Path, int DesiredAccess, int Flags, int Attrs, TElSftpFileAttributes Attributes, TSBObject Handle, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerOpenFileResultEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String OldPath, String Path, int DesiredAccess, int Flags, int Attrs, TElSftpFileAttributes Attributes, TSBObject Handle, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // A new TSBObject receives the copy, so the handler never holds the caller's Handle.
    TSBObject Handle_r = new TSBObject();
    // The copy goes from Handle into Handle_r, as in the constructors' fpcDeepCopy calls. A null
    // Handle throws NullPointerException here, before the handler runs.
    Handle.fpcDeepCopy(Handle_r);
    // Handle_r takes Handle's place in the array. Changes the handler makes to it are not written
    // back to Handle by this method.
    invokeObjectFunc(new Object[]{Sender, OldPath, Path, DesiredAccess, Flags, Attrs, Attributes, Handle_r, ResultCode, ResultMessage});
  }

  public TElSFTPServerOpenFileResultEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerOpenFileResultEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerOpenFileResultEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerOpenFileResultEvent() {}

}
