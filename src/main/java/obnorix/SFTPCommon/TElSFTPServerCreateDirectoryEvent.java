/*
 * Adapts a five-parameter handler to MethodPointer: a sender, a path, a TElSftpFileAttributes
 * object, and Error and ErrorMessage holders. It differs from the before-create-directory wrapper
 * by the added TSBString slot. invoke passes all five references to invokeObjectFunc without
 * boxing.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateDirectoryEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerCreateDirectoryEventCallback(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage);
  }
  public TElSFTPServerCreateDirectoryEvent() 
  {
    super();
  }
  public TElSFTPServerCreateDirectoryEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerCreateDirectoryEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String Path */String.class,
      /* TElSftpFileAttributes Attributes */TElSftpFileAttributes.class,
      /* TSBInteger Error */TSBInteger.class,
      /* TSBString ErrorMessage */TSBString.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateDirectoryEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  /**
   * typeSignature must end with TSBInteger then TSBString, the order in which invoke passes them.
   */
  public TElSFTPServerCreateDirectoryEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error, TSBString ErrorMessage) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      Path,
      Attributes,
      Error,
      ErrorMessage});
  }
}
