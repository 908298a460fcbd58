package obnorix.PKIPDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

/**
 * Event fired before a certificate is validated.<br><br>
 *
 * Event parameters:<br><br>
 *
 * {@code sender}: An instance of {@link EventSender} that indicates which component this event comes from.<br><br>
 *
 * {@code validator}: a {@link TElX509CertificateValidator} object to be used to validate certificates.<br><br>
 *
 * {@code certificate}: a {@link TElX509Certificate} object to be validated.<br><br>
 *
 * The callback returns the validator to be used.
 */
public final class TSBPDFCertValidatorPreparedEvent extends MethodPointer {

  /** Standard class-wrapper constructor. */
  public TSBPDFCertValidatorPreparedEvent() {
    super();
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFCertValidatorPreparedEvent(Object instance, String name, Class[] argTypes) {
    super(instance, name, argTypes);
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFCertValidatorPreparedEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }

  /**
   * Creates a new wrapper event.
   * @param callback An object that implements the Callback interface and will be called when the event is fired.
   */
  public TSBPDFCertValidatorPreparedEvent(Callback callback) {
    // Builds a temporary pointer to the callback and copies its method into this instance.
    new MethodPointer(callback, "tsbpdfCertValidatorPreparedEventCallback",
          new Class[] {
            EventSender.class,
            TElX509CertificateValidator.class,
            TElX509Certificate.class
          }
    ).method.fpcDeepCopy(method);
  }

  /** This method invokes callback wrapped by event instance. */
  public final TElX509CertificateValidator invoke(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate certificate) {
    // Hands back whatever the callback returns, cast to the validator type. A null result passes
    // through the cast, and any other type raises ClassCastException here.
    return (TElX509CertificateValidator)invokeObjectFunc(new Object[] {sender, validator, certificate});
  }

  /**
   * An interface for classes that can be wrapped by TSBPDFCertValidatorPreparedEvent.
   * The object that implements this interface and is wrapped by an instance of TSBPDFCertValidatorPreparedEvent
   * will receive method invocations when the event is fired.
   */
  public static interface Callback {
    /**
     * The name and the three parameter types must match the string and class array in the Callback
     * constructor, in the same order.
     */
    public TElX509CertificateValidator tsbpdfCertValidatorPreparedEventCallback(EventSender sender, TElX509CertificateValidator validator, TElX509Certificate certificate);
  }
}
