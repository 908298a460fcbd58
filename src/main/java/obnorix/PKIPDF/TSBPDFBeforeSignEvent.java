package obnorix.PKIPDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.PKI.TElSignedCMSMessage;

/**
 * Event fired before signing.<br>
 * Event parameters:<br>
 *   {@code sender}: An instance of {@code EventSender} that indicates which component this event comes from.<br>
 *   {@code signature}: a {@code TElSignedCMSMessage} object for the signature.<br>
 */
public final class TSBPDFBeforeSignEvent extends MethodPointer {

  /** Standard class-wrapper constructor. */
  public TSBPDFBeforeSignEvent() {
    super();
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFBeforeSignEvent(Object instance, String name, Class[] argTypes) {
    super(instance, name, argTypes);
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFBeforeSignEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }

  /**
   * Creates a new wrapper event.
   * @param callback An object that implements the Callback interface and will be called when the event is fired.
   */
  public TSBPDFBeforeSignEvent(Callback callback) {
    // Builds a temporary pointer to the callback and copies its method into this instance.
    new MethodPointer(callback, "tsbpdfBeforeSignEventCallback",
          new Class[] {
            EventSender.class,
            TElSignedCMSMessage.class
          }
    ).method.fpcDeepCopy(method);
  }

  /** This method invokes callback wrapped by event instance. */
  public final void invoke(EventSender sender, TElSignedCMSMessage signature) {
    // The arguments go in the same order as the class array in the Callback constructor. The value
    // from invokeObjectFunc is ignored because the callback is void.
    invokeObjectFunc(new Object[] {sender, signature });
  }

  /**
   * An interface for classes that can be wrapped by TSBPDFBeforeSignEvent.
   * The object that implements this interface and is wrapped by an instance of TSBPDFBeforeSignEvent
   * will receive method invocations when the event is fired.
   */
  public static interface Callback {
    /**
     * If this method is renamed or its parameters are reordered, the name string and class array
     * in the Callback constructor must change with it.
     */
    public void tsbpdfBeforeSignEventCallback(EventSender sender, TElSignedCMSMessage signature);
  }
}
