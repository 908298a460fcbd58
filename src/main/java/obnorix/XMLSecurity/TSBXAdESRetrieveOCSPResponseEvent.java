/*
 * Lets a caller fire a four-argument event to a method bound by name and types, by a descriptor,
 * or through a Callback. The event carries a sender, a URL string, a TElXMLOCSPRef and a
 * TElXAdESRetrieveOCSPResponseEventParams object.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXAdESRetrieveOCSPResponseEvent extends MethodPointer {

  public TSBXAdESRetrieveOCSPResponseEvent() {}
  public TSBXAdESRetrieveOCSPResponseEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESRetrieveOCSPResponseEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The callback method name and the four Class entries copy the Callback signature and must be
   * edited together with it.
   */
  public TSBXAdESRetrieveOCSPResponseEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESRetrieveOCSPResponseEventCallback", new Class[] { EventSender.class, String.class, TElXMLOCSPRef.class, TElXAdESRetrieveOCSPResponseEventParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Returns nothing, and the arguments keep Callback order.
   */
  public final void invoke(EventSender sender, String url, TElXMLOCSPRef ocspref, TElXAdESRetrieveOCSPResponseEventParams eventParams) {
    invokeObjectFunc( new Object[] { sender, url, ocspref, eventParams } );
  }

  public interface Callback {
    void tsbxAdESRetrieveOCSPResponseEventCallback(EventSender sender, String url, TElXMLOCSPRef ocspref, TElXAdESRetrieveOCSPResponseEventParams eventParams);
  }

}
