/*
 * Lets a caller ask a bound method for a TElX509Certificate by passing a sender and a
 * TElCertificateLookup. The binding comes from object and method name, a descriptor, or a
 * Callback, and invoke returns whatever the target yields.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElX509Certificate;

public final class TSBXAdESCertificateNeededEvent extends MethodPointer {

  public TSBXAdESCertificateNeededEvent() {}
  public TSBXAdESCertificateNeededEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESCertificateNeededEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  public TSBXAdESCertificateNeededEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESCertificateNeededEventCallback", new Class[] { EventSender.class, TElCertificateLookup.class } ).method.fpcDeepCopy( method );
  }

  /**
   * The result is cast to TElX509Certificate, so a null result passes through as null, while a
   * value of another type throws ClassCastException.
   */
  public final TElX509Certificate invoke(EventSender sender, TElCertificateLookup lookup) {
    return (TElX509Certificate) invokeObjectFunc( new Object[] { sender, lookup } );
  }

  public interface Callback {
    TElX509Certificate tsbxAdESCertificateNeededEventCallback(EventSender sender, TElCertificateLookup lookup);
  }

}
