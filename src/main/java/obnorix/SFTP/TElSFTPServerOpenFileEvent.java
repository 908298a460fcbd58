/*
 * Binds an open-file handler and calls it with Sender, Path, three int values, Attributes, a
 * TSBObject Handle, ResultCode and ResultMessage. invoke packs the nine values into an Object
 * array for invokeObjectFunc. A binding comes from a MethodRecord, a named method with its
 * signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerOpenFileEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerOpenFileEventCallback(DestructibleObject Sender, String Path, int DesiredAccess, int Flags, int Attrs, TElSftpFileAttributes Attributes, TSBObject Handle, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerOpenFileEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, int DesiredAccess, int Flags, int Attrs, TElSftpFileAttributes Attributes, TSBObject Handle, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // DesiredAccess, Flags and Attrs are autoboxed to Integer. They share a type, so swapping any
    // two still compiles and only the handler would see wrong values.
    invokeObjectFunc(new Object[]{Sender, Path, DesiredAccess, Flags, Attrs, Attributes, Handle, ResultCode, ResultMessage});
  }

  public TElSFTPServerOpenFileEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerOpenFileEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerOpenFileEventCallback", new Class[]{DestructibleObject.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerOpenFileEvent() {}

}
