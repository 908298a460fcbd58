/*
 * Wraps a handler in a MethodPointer; the handler takes a sender, a path, a TElSftpFileAttributes
 * object and an Error holder. Its parameter classes match the before-create-directory wrapper
 * exactly, but it binds a different Callback method name. A handler written for one of the two
 * interfaces therefore cannot be passed to the other.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeSetAttributesEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeSetAttributesEventCallback(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error);
  }
  public TElSFTPServerBeforeSetAttributesEvent() 
  {
    super();
  }
  public TElSFTPServerBeforeSetAttributesEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeSetAttributesEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String Path */String.class,
      /* TElSftpFileAttributes Attributes */TElSftpFileAttributes.class,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeSetAttributesEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerBeforeSetAttributesEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error) 
  {
    // The order must match the Class list: Sender, Path, Attributes, Error.
    invokeObjectFunc(new Object[] {
      Sender,
      Path,
      Attributes,
      Error});
  }
}
