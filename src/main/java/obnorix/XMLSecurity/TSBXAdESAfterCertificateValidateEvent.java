/*
 * Lets a caller fire a five-argument event through a MethodPointer bound by object, method name
 * and parameter types, by a descriptor, or by a Callback implementation; invoke then forwards
 * sender, certificate, validator, validity state and an index to the bound method.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class TSBXAdESAfterCertificateValidateEvent extends MethodPointer {

  public TSBXAdESAfterCertificateValidateEvent() {}
  public TSBXAdESAfterCertificateValidateEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXAdESAfterCertificateValidateEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The name string and Class array repeat the Callback method's signature, including the
   * primitive int, so the two have to change together.
   */
  public TSBXAdESAfterCertificateValidateEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxAdESAfterCertificateValidateEventCallback", new Class[] { EventSender.class, TElX509Certificate.class, TElX509CertificateValidator.class, TSBCertificateValidity.class, int.class } ).method.fpcDeepCopy( method );
  }

  /**
   * Arguments go into the array in Callback parameter order, and validationProcIdx is boxed to
   * Integer there.
   */
  public final void invoke(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidator validator, TSBCertificateValidity state, int validationProcIdx) {
    invokeObjectFunc( new Object[] { sender, certificate, validator, state, validationProcIdx } );
  }

  public interface Callback {
    void tsbxAdESAfterCertificateValidateEventCallback(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidator validator, TSBCertificateValidity state, int validationProcIdx);
  }

}
