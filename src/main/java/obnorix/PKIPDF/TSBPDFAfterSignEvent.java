package obnorix.PKIPDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.PKI.TElSignedCMSMessage;

/**
 * Event fired after signing.
 * Event parameters:<br><br>
 *
 * {@code sender}: An instance of {@link EventSender} that indicates which component this event comes from.<br><br>
 *
 * {@code signature}: a {@link TElSignedCMSMessage} object with the signature.
 */
public final class TSBPDFAfterSignEvent extends MethodPointer {

  /** Standard class-wrapper constructor. */
  public TSBPDFAfterSignEvent() {
    super();
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFAfterSignEvent(Object instance, String name, Class[] argTypes) {
    super(instance, name, argTypes);
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFAfterSignEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }

  /**
   * Creates a new wrapper event.
   * @param callback An object that implements the Callback interface and will be called when the event is fired.
   */
  public TSBPDFAfterSignEvent(Callback callback) {
    // Builds a temporary pointer to the callback and copies its method into this instance.
    new MethodPointer(callback, "tsbpdfAfterSignEventCallback",
          new Class[] {
            EventSender.class,
            TElSignedCMSMessage.class
          }
    ).method.fpcDeepCopy(method);
  }

  /** This method invokes callback wrapped by event instance. */
  public final void invoke(EventSender sender, TElSignedCMSMessage signature) {
    // The arguments are packed in the order of the class array given in the Callback constructor.
    // Whatever invokeObjectFunc returns is dropped, since the callback returns void.
    invokeObjectFunc(new Object[] {sender, signature });
  }

  /**
   * An interface for classes that can be wrapped by TSBPDFAfterSignEvent.
   * The object that implements this interface and is wrapped by an instance of TSBPDFAfterSignEvent
   * will receive method invocations when the event is fired.
   */
  public static interface Callback {
    /**
     * The method name and parameter types must stay identical to the name string and class array
     * in the Callback constructor, or the binding made there no longer matches.
     */
    public void tsbpdfAfterSignEventCallback(EventSender sender, TElSignedCMSMessage signature);
  }
}
