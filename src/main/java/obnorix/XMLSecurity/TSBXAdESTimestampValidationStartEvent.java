/*
 * Lets a caller fire a four-argument event to a method bound by name and types, by a descriptor,
 * or through a Callback. The event carries a sender, a TElClientTSPInfo, an int index and a
 * TElXAdESTimestampValidationStartEventParams object.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElClientTSPInfo;

public final class TSBXAdESTimestampValidationStartEvent extends MethodPointer {

  public TSBXAdESTimestampValidationStartEvent() {}
  public TSBXAdESTimestampValidationStartEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESTimestampValidationStartEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * int.class stands for the primitive idx parameter of the Callback method, and the array has to
   * track that signature.
   */
  public TSBXAdESTimestampValidationStartEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESTimestampValidationStartEventCallback", new Class[] { EventSender.class, TElClientTSPInfo.class, int.class, TElXAdESTimestampValidationStartEventParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * idx is boxed to Integer in the argument array, and nothing is returned.
   */
  public final void invoke(EventSender sender, TElClientTSPInfo tst, int idx, TElXAdESTimestampValidationStartEventParams params) {
    invokeObjectFunc( new Object[] { sender, tst, idx, params } );
  }

  public interface Callback {
    void tsbxAdESTimestampValidationStartEventCallback(EventSender sender, TElClientTSPInfo tst, int idx, TElXAdESTimestampValidationStartEventParams params);
  }

}
