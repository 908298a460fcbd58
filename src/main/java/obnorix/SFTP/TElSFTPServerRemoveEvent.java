/*
 * Binds a remove handler and forwards Sender, Path, ResultCode and ResultMessage to it as an
 * Object array through invokeObjectFunc. A target comes from a MethodRecord, a named method and
 * its signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRemoveEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerRemoveEventCallback(DestructibleObject Sender, String Path, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerRemoveEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String Path, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // ResultCode and ResultMessage go to the handler as the caller's own objects, not copies.
    invokeObjectFunc(new Object[]{Sender, Path, ResultCode, ResultMessage});
  }

  public TElSFTPServerRemoveEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerRemoveEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerRemoveEventCallback", new Class[]{DestructibleObject.class, String.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerRemoveEvent() {}

}
