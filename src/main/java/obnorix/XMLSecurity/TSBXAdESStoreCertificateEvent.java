/*
 * Lets a caller pass a sender and a TElX509Certificate to a bound method and get back a String.
 * The binding is made by object and method name, by a descriptor, or by a Callback implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElX509Certificate;

public final class TSBXAdESStoreCertificateEvent extends MethodPointer {

  public TSBXAdESStoreCertificateEvent() {}
  public TSBXAdESStoreCertificateEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESStoreCertificateEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  public TSBXAdESStoreCertificateEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESStoreCertificateEventCallback", new Class[] { EventSender.class, TElX509Certificate.class } ).method.fpcDeepCopy( method );
  }

  /**
   * The cast to String lets a null result through unchanged and throws ClassCastException for any
   * other type.
   */
  public final String invoke(EventSender sender, TElX509Certificate cert) {
    return (String) invokeObjectFunc( new Object[] { sender, cert });
  }

  public interface Callback {
    String tsbxAdESStoreCertificateEventCallback(EventSender sender, TElX509Certificate cert);
  }

}
