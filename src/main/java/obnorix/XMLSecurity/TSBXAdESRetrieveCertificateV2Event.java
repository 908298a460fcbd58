/*
 * Has the same shape as the TElXMLCertID retrieval event, but the bound method receives a
 * TElXMLCertIDV2 along with a sender, a URL string and the shared
 * TElXAdESRetrieveCertificateEventParams type. Binding is by name and types, by descriptor or by
 * Callback.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXAdESRetrieveCertificateV2Event extends MethodPointer {

  public TSBXAdESRetrieveCertificateV2Event() {}
  public TSBXAdESRetrieveCertificateV2Event(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESRetrieveCertificateV2Event(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * Only the third Class entry differs from TSBXAdESRetrieveCertificateEvent, and it has to stay
   * TElXMLCertIDV2 to match this Callback.
   */
  public TSBXAdESRetrieveCertificateV2Event(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESRetrieveCertificateV2EventCallback", new Class[] { EventSender.class, String.class, TElXMLCertIDV2.class, TElXAdESRetrieveCertificateEventParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Arguments keep the Callback parameter order.
   */
  public final void invoke(EventSender sender, String url, TElXMLCertIDV2 certificateRef, TElXAdESRetrieveCertificateEventParams eventParams) {
    invokeObjectFunc( new Object[] { sender, url, certificateRef, eventParams } );
  }

  public interface Callback {
    void tsbxAdESRetrieveCertificateV2EventCallback(EventSender sender, String url, TElXMLCertIDV2 certificateRef, TElXAdESRetrieveCertificateEventParams eventParams);
  }

}
