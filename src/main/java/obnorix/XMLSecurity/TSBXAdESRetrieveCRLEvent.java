/*
 * Lets a caller fire a four-argument event to a method bound by name and types, by a descriptor,
 * or through a Callback. The event carries a sender, a URL string, a TElXMLCRLRef and a
 * TElXAdESRetrieveCRLEventParams object.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBXAdESRetrieveCRLEvent extends MethodPointer {

  public TSBXAdESRetrieveCRLEvent() {}
  public TSBXAdESRetrieveCRLEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESRetrieveCRLEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The four Class entries follow the Callback parameter order exactly, so reordering the
   * interface parameters means reordering this array.
   */
  public TSBXAdESRetrieveCRLEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESRetrieveCRLEventCallback", new Class[] { EventSender.class, String.class, TElXMLCRLRef.class, TElXAdESRetrieveCRLEventParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Each argument is passed as given, in Callback parameter order.
   */
  public final void invoke(EventSender sender, String url, TElXMLCRLRef crlref, TElXAdESRetrieveCRLEventParams eventParams) {
    invokeObjectFunc( new Object[] { sender, url, crlref, eventParams } );
  }

  public interface Callback {
    void tsbxAdESRetrieveCRLEventCallback(EventSender sender, String url, TElXMLCRLRef crlref, TElXAdESRetrieveCRLEventParams eventParams);
  }

}
