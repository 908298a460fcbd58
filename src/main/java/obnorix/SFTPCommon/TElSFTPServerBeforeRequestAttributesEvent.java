/*
 * Packages a handler as a MethodPointer; the handler receives a sender, a path, a FollowLinks flag
 * and an Error holder. invoke converts the flag with Boolean.valueOf and passes the four values to
 * invokeObjectFunc in the order the binding constructor declared them.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRequestAttributesEvent extends MethodPointer {
  public static interface Callback {
    public void tElSFTPServerBeforeRequestAttributesEventCallback(EventSender Sender, String Path, boolean FollowLinks, TSBInteger Error);
  }
  public TElSFTPServerBeforeRequestAttributesEvent() 
  {
    super();
  }
  public TElSFTPServerBeforeRequestAttributesEvent(Callback callback) 
  {
    // build the pointer in a temporary and copy its method into this one
    new MethodPointer(callback, "tElSFTPServerBeforeRequestAttributesEventCallback", new Class[] {
      /* EventSender Sender */EventSender.class,
      /* String Path */String.class,
      /* boolean FollowLinks */Boolean.TYPE,
      /* TSBInteger Error */TSBInteger.class,
    }).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBeforeRequestAttributesEvent(ClassTypeDescriptor countUpdatingReferences) 
  {
    super(countUpdatingReferences);
  }

  /**
   * Use this when the target method is not a Callback; typeSignature must describe the same four
   * parameters.
   */
  public TElSFTPServerBeforeRequestAttributesEvent(Object Self, String methodName, Class<?>[] typeSignature) 
  {
    super(Self, methodName, typeSignature);
  }
  public final void invoke(EventSender Sender, String Path, boolean FollowLinks, TSBInteger Error) 
  {
    invokeObjectFunc(new Object[] {
      Sender,
      Path,
      Boolean.valueOf(FollowLinks),
      Error});
  }
}
