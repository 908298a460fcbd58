/*
 * Binds a create-symlink handler and forwards Sender, LinkPath, TargetPath, ResultCode and
 * ResultMessage to it as an Object array through invokeObjectFunc. A target comes from a
 * MethodRecord, an object with a named method and signature, or a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateSymLinkEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerCreateSymLinkEventCallback(DestructibleObject Sender, String LinkPath, String TargetPath, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerCreateSymLinkEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String LinkPath, String TargetPath, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // LinkPath precedes TargetPath. Both are Strings, so the compiler will not catch the two being
    // swapped.
    invokeObjectFunc(new Object[]{Sender, LinkPath, TargetPath, ResultCode, ResultMessage});
  }

  public TElSFTPServerCreateSymLinkEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerCreateSymLinkEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerCreateSymLinkEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateSymLinkEvent() {}

}
