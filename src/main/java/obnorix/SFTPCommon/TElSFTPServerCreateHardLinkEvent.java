/*
 * Binds a Callback method that takes a sender, DestPath, then SrcPath, and Error and ErrorMessage
 * holders. invoke forwards these five references to invokeObjectFunc without boxing.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateHardLinkEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCreateHardLinkEventCallback(EventSender Sender, String DestPath, String SrcPath, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCreateHardLinkEvent() 
  {
    super();
  }
  public TElSFTPServerCreateHardLinkEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCreateHardLinkEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String DestPath */String.class,
      /* String SrcPath */String.class,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateHardLinkEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerCreateHardLinkEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String DestPath, String SrcPath, TSBInteger Error, TSBString ErrorMessage) 
  {
    // Keep DestPath first to match the Class list in the binding constructor.
    invokeObjectFunc(new Object[] {
      Sender,
      DestPath,
      SrcPath,
      Error,
      ErrorMessage});
  }
}
