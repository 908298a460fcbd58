/*
 * Lets a create-hard-link handler be bound and then called with Sender, DestinationPath,
 * SourcePath, ResultCode and ResultMessage. invoke forwards them as one Object array to
 * invokeObjectFunc. Binding works through a MethodRecord, an object with a named method and
 * signature, or a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateHardLinkEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    public void tElSFTPServerCreateHardLinkEventCallback(DestructibleObject Sender, String DestinationPath, String SourcePath, TSBInteger ResultCode, TSBString ResultMessage);
  }

  public TElSFTPServerCreateHardLinkEvent(MethodRecord record)
  {
    super(record);
  }

  public final void invoke(DestructibleObject Sender, String DestinationPath, String SourcePath, TSBInteger ResultCode, TSBString ResultMessage)
  {
    // DestinationPath comes before SourcePath. Both are Strings, so swapping them here or in a
    // handler still compiles but passes the paths the wrong way round.
    invokeObjectFunc(new Object[]{Sender, DestinationPath, SourcePath, ResultCode, ResultMessage});
  }

  public TElSFTPServerCreateHardLinkEvent(Object MethodHandleClassInstance, String MethodName, Class[] MethodSignature)
  {
    super(MethodHandleClassInstance, MethodName, MethodSignature);
  }

  public TElSFTPServerCreateHardLinkEvent(Callback callback)
  {
    // Resolve the callback method on a temporary invoker and copy it into this one
    new VirtualClassMethodInvoker(callback, "tElSFTPServerCreateHardLinkEventCallback", new Class[]{DestructibleObject.class, String.class, String.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateHardLinkEvent() {}

}
