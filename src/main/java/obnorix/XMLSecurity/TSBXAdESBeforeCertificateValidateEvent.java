/*
 * Lets a caller fire a three-argument event, passing sender, certificate and validator, through a
 * MethodPointer bound by object, method name and parameter types, by a descriptor, or by a
 * Callback implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBXAdESBeforeCertificateValidateEvent extends MethodPointer {

  public TSBXAdESBeforeCertificateValidateEvent() {}
  public TSBXAdESBeforeCertificateValidateEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESBeforeCertificateValidateEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The method name and the three Class entries mirror the Callback signature below and have to be
   * kept in step with it.
   */
  public TSBXAdESBeforeCertificateValidateEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESBeforeCertificateValidateEventCallback", new Class[] { EventSender.class, TElX509Certificate.class, TElX509CertificateValidator.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Nothing is returned, and the argument order matches the Callback parameters.
   */
  public final void invoke(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidator validator) {
    invokeObjectFunc( new Object[] { sender, certificate, validator } );
  }

  public interface Callback {
    void tsbxAdESBeforeCertificateValidateEventCallback(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidator validator);
  }

}
