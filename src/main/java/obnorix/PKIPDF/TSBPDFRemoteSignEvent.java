package obnorix.PKIPDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

/**
 * Event fired when data need to be signed by a remote signer.
 * Event parameters:<br><br>
 *
 * {@code sender}: An instance of {@link EventSender} that indicates which component this event comes from.<br><br>
 *
 * {@code data}: data sent to the signer.<br><br>
 *
 * The callback returns the data produced by the remote signer.<br><br>
 */
public final class TSBPDFRemoteSignEvent extends MethodPointer {

  /** Standard class-wrapper constructor. */
  public TSBPDFRemoteSignEvent() {
    super();
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFRemoteSignEvent(Object instance, String name, Class[] argTypes) {
    super(instance, name, argTypes);
  }

  /** Standard class-wrapper constructor. */
  public TSBPDFRemoteSignEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }

  /**
   * Creates a new wrapper event.
   * @param callback An object that implements the Callback interface and will be called when the event is fired.
   */
  public TSBPDFRemoteSignEvent(Callback callback) {
    // "[B" is the runtime class name of byte[]. Class.forName declares the checked
    // ClassNotFoundException, which is why the binding sits inside a try.
    try {
      // Builds a temporary pointer to the callback and copies its method into this instance.
      new MethodPointer(callback, "tsbpdfRemoteSignEventCallback",
            new Class[] {
              EventSender.class,
              Class.forName("[B")
            }
      ).method.fpcDeepCopy(method);
    } catch (Throwable cnfe) {
      // rethrow never returns normally. The leading throw tells the compiler this path ends here,
      // and the caught Throwable leaves unchanged and undeclared.
      throw(rethrow(cnfe));
    }
  }

  /** This method invokes callback wrapped by event instance. */
  public final byte[] invoke(EventSender sender, byte[] data) {
    // A null result from the callback comes back as null; a result of any other type fails the
    // cast.
    return (byte[])invokeObjectFunc(new Object[] {sender, data});
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site, so the unchecked cast lets checked
    // exceptions escape without a throws clause.
    throw (T) thrown;
  }

  /**
   * An interface for classes that can be wrapped by TSBPDFRemoteSignEvent.
   * The object that implements this interface and is wrapped by an instance of TSBPDFRemoteSignEvent
   * will receive method invocations when the event is fired.
   */
  public static interface Callback {
    public byte[] tsbpdfRemoteSignEventCallback(EventSender sender, byte[] data);
  }
}
