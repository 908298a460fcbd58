/*
 * Binds a three-argument handler (sender, path, Error holder) into a MethodPointer and fires it
 * through invokeObjectFunc. All three parameters are objects, so invoke builds its array without
 * boxing.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRemoveEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeRemoveEventCallback(EventSender Sender, String Path, TSBInteger Error);
  }
  public TElSFTPServerBeforeRemoveEvent() 
  {
    super();
  }
  public TElSFTPServerBeforeRemoveEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeRemoveEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String Path */String.class,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeRemoveEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  /**
   * Binds a method of any object, including one that does not implement Callback, provided
   * typeSignature matches.
   */
  public TElSFTPServerBeforeRemoveEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String Path, TSBInteger Error) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      Path,
      Error});
  }
}
