package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHServerForwardingFailedEvent extends MethodPointer {

  public TSSHServerForwardingFailedEvent() {
    super();
  }

  /**
   * Both parameters are EventSender, so the Class list repeats it. A different Peer type in
   * Callback would break the binding.
   */
  public TSSHServerForwardingFailedEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshServerForwardingFailedEventCallback",
        new Class[] {EventSender.class, EventSender.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      EventSender Peer) {

    // Sender comes first, then Peer. Swapping them would not be caught, since both have the same
    // type.
    invokeObjectFunc(new Object[] {Sender, Peer});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshServerForwardingFailedEventCallback(EventSender Sender,
                      EventSender Peer);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHServerForwardingFailedEvent(Object obj, String methodName,
                               Class[] params) {
    super(obj, methodName, params);
  }

  public TSSHServerForwardingFailedEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
