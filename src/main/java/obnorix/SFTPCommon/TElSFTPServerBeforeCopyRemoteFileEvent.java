/*
 * Adapts a Callback handler to MethodPointer so it can be stored and later fired through
 * invokeObjectFunc. Construction binds the handler method by its name and five parameter classes.
 * invoke then boxes the boolean and forwards the sender, the source path, the destination path,
 * the overwrite flag and the Error holder, in that order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeCopyRemoteFileEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeCopyRemoteFileEventCallback(EventSender Sender, String SourceFile, String DestFile, boolean Overwrite, TSBInteger Error);
  }
  public TElSFTPServerBeforeCopyRemoteFileEvent() 
  {
    super();
  }
  /**
   * The implicit super() runs first and leaves this pointer empty until the copy fills method. The
   * Class list must match the Callback method, with Boolean.TYPE for the primitive flag.
   */
  public TElSFTPServerBeforeCopyRemoteFileEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeCopyRemoteFileEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String SourceFile */String.class,
      /* String DestFile */String.class,
      /* boolean Overwrite */Boolean.TYPE,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeCopyRemoteFileEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  public TElSFTPServerBeforeCopyRemoteFileEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String SourceFile, String DestFile, boolean Overwrite, TSBInteger Error) 
  {
    // Argument order here must equal the Class list given at binding.
    invokeObjectFunc(new Object[] {
      Sender,
      SourceFile,
      DestFile,
      Boolean.valueOf(Overwrite),
      Error});
  }
}
