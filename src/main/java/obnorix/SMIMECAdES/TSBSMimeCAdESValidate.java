package obnorix.SMIMECAdES;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.PKI.TElCAdESSignatureProcessor;

/**
 * Method pointer for the event that passes the CAdES signature processor
 * used while a MIME message signature is being validated.
 */
public final class TSBSMimeCAdESValidate extends MethodPointer {

  /**
   * Creates a new method pointer.
   */
  public TSBSMimeCAdESValidate() {
    super();
  }

  /**
   * @param object Input parameter. The target object that implements this method.
   * @param methodName Input parameter. The name of the method to call.
   * @param parameterTypes Input parameter. The types of the method to call.
   */
  public TSBSMimeCAdESValidate(Object object, String methodName, Class[] parameterTypes) {
    super(object, methodName, parameterTypes);
  }

  /**
   * @param classTypeDescriptor Input parameter. The class type descriptor.
   */
  public TSBSMimeCAdESValidate(ClassTypeDescriptor classTypeDescriptor) {
    super(classTypeDescriptor);
  }

  /**
   * @param pointer Input parameter. The callback to initialize with.
   */
  public TSBSMimeCAdESValidate(Callback pointer) {
    // Builds a temporary pointer bound to the callback's tsbsMimeCAdESValidateCallback method. The
    // name and the (EventSender, TElCAdESSignatureProcessor) types must match the Callback
    // interface declaration exactly.
    MethodPointer m = new MethodPointer(
      pointer, "tsbsMimeCAdESValidateCallback",
      new Class[] {EventSender.class, TElCAdESSignatureProcessor.class});
    // Deep-copies the temporary pointer's method into this instance's method field, so this object
    // calls the callback and the temporary can be dropped.
    m.method.fpcDeepCopy(method);
  }

  /**
   * The interface of the method pointer.
   * Should be implemented by the class that is intended to set this method pointer.
   */
  public interface Callback {

    /**
     * Is called with the CAdES signature processor used for validation.
     *
     * @param Sender Receives the sender of the event.
     * @param CAdESSignatureProcessor The CAdES signature processor.
     */
    void tsbsMimeCAdESValidateCallback(EventSender Sender, TElCAdESSignatureProcessor CAdESSignatureProcessor);

  }

  /**
   * Invokes the method.
   *
   * @param Sender Input parameter. The sender of the event.
   * @param CAdESSignatureProcessor Input parameter.
   */
  public final void invoke(EventSender Sender,
      TElCAdESSignatureProcessor CAdESSignatureProcessor) {
    // Arguments go in the order Sender, processor, matching the parameter types registered in the
    // callback constructor.
    invokeObjectFunc(new Object[] {Sender, CAdESSignatureProcessor});
  }

}
