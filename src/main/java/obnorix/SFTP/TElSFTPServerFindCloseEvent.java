/*
 * Binds a find-close handler and forwards Sender, Handle, ResultCode and ResultMessage to it
 * through invokeObjectFunc. A target comes from a MethodRecord, a named method with a signature,
 * or a Callback implementation.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindCloseEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerFindCloseEventCallback(DestructibleObject Sender, DestructibleObject Handle, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerFindCloseEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, DestructibleObject Handle, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // Handle is typed DestructibleObject here, as in the find-next event but not the find-first
    // event. Passing a different handle type will not match the bound signature.
    invokeObjectFunc(new Object[]{Sender, Handle, ResultCode, ResultMessage});
  }

  public TElSFTPServerFindCloseEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerFindCloseEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerFindCloseEventCallback", new Class[]{DestructibleObject.class, DestructibleObject.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerFindCloseEvent() {}

}
