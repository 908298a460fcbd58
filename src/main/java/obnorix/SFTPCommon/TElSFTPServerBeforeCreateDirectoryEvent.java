/*
 * Holds a bound handler as a MethodPointer; the handler takes a sender, a path, a
 * TElSftpFileAttributes object and an Error holder. The method is found by name plus four
 * parameter classes. invoke packs the four values into an Object array for invokeObjectFunc, and
 * because none of them is primitive, nothing is boxed.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeCreateDirectoryEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeCreateDirectoryEventCallback(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error);
  }
  public TElSFTPServerBeforeCreateDirectoryEvent() 
  {
    super();
  }
  public TElSFTPServerBeforeCreateDirectoryEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeCreateDirectoryEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String Path */String.class,
      /* TElSftpFileAttributes Attributes */TElSftpFileAttributes.class,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeCreateDirectoryEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  /**
   * typeSignature must list EventSender, String, TElSftpFileAttributes and TSBInteger in that
   * order to match what invoke passes.
   */
  public TElSFTPServerBeforeCreateDirectoryEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger Error) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      Path,
      Attributes,
      Error});
  }
}
