package obnorix.PKIPDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

/**
 * Event fired after a certificate has been validated.<br><br>
 *
 * Event parameters:<br><br>
 *
 * {@code sender}: An instance of {@link EventSender} that indicates which component this event comes from.<br><br>
 *
 * {@code validator}: a {@link TElX509CertificateValidator} object used to validate certificates.<br><br>
 *
 * {@code certificate}: a {@link TElX509Certificate} object being validated.<br><br>
 *
 * {@code validity}: a {@link TSBCertificateValidity} value indicating the validity of the certificate.<br><br>
 *
 * {@code reason}: an integer reason value.<br><br>
 */
public final class TSBPDFCertValidatorFinishedEvent extends MethodPointer {

  /** Standard class-wrapper constructor. */
  public TSBPDFCertValidatorFinishedEvent() {
    super();
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFCertValidatorFinishedEvent(Object instance, String name, Class[] argTypes) {
    super(instance, name, argTypes);
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFCertValidatorFinishedEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }

  /**
   * Creates a new wrapper event.
   * @param callback An object that implements the Callback interface and will be called when the event is fired.
   */
  public TSBPDFCertValidatorFinishedEvent(Callback callback) {
    // Builds a temporary pointer to the callback and copies its method into this instance.
    new MethodPointer(callback, "tsbpdfCertValidatorFinishedEventCallback",
          new Class[] {
            EventSender.class,
            TElX509CertificateValidator.class,
            TElX509Certificate.class,
            TSBCertificateValidity.class,
            Integer.TYPE
          }
    ).method.fpcDeepCopy(method);
  }

  /** This method invokes callback wrapped by event instance. */
  public final void invoke(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TSBCertificateValidity validity, int reason) {
    // reason is boxed because the argument array holds objects. The Callback constructor lists
    // Integer.TYPE so that it matches the primitive int parameter below, not Integer. The five
    // values must keep the order of that class array.
    invokeObjectFunc(new Object[] {sender, validator, certificate, validity, Integer.valueOf(reason)});
  }

  /**
   * An interface for classes that can be wrapped by TSBPDFCertValidatorFinishedEvent.
   * The object that implements this interface and is wrapped by an instance of TSBPDFCertValidatorFinishedEvent
   * will receive method invocations when the event is fired.
   */
  public static interface Callback {
    /**
     * Keep this name and the five parameter types in step with the string and class array in the
     * Callback constructor, including int staying primitive.
     */
    public void tsbpdfCertValidatorFinishedEventCallback(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TSBCertificateValidity validity, int reason);
  }
}
