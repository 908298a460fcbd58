/*
 * Lets a caller fire a four-argument event to a method bound by name and types, by a descriptor,
 * or through a Callback. The event carries a sender, a URL string, a TElXMLCertID and a
 * TElXAdESRetrieveCertificateEventParams object.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXAdESRetrieveCertificateEvent extends MethodPointer {

  public TSBXAdESRetrieveCertificateEvent() {}
  public TSBXAdESRetrieveCertificateEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESRetrieveCertificateEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The Class array lists TElXMLCertID, which separates this binding from the one in
   * TSBXAdESRetrieveCertificateV2Event, which expects TElXMLCertIDV2.
   */
  public TSBXAdESRetrieveCertificateEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESRetrieveCertificateEventCallback", new Class[] { EventSender.class, String.class, TElXMLCertID.class, TElXAdESRetrieveCertificateEventParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Arguments keep the Callback parameter order.
   */
  public final void invoke(EventSender sender, String url, TElXMLCertID certificateRef, TElXAdESRetrieveCertificateEventParams eventParams) {
    invokeObjectFunc( new Object[] { sender, url, certificateRef, eventParams } );
  }

  public interface Callback {
    void tsbxAdESRetrieveCertificateEventCallback(EventSender sender, String url, TElXMLCertID certificateRef, TElXAdESRetrieveCertificateEventParams eventParams);
  }

}
