package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * There is no connection argument here. The callback gets only the sender, address and port.
 */
public final class TSSHServerForwardingCancelEvent extends MethodPointer {

  public TSSHServerForwardingCancelEvent() {
    super();
  }

  /**
   * The name and the three types must match the Callback method exactly.
   */
  public TSSHServerForwardingCancelEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshServerForwardingCancelEventCallback",
        new Class[] {EventSender.class, String.class, int.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      String Address,
      int Port) {

    // Port is boxed to Integer. Order follows the Class list.
    invokeObjectFunc(new Object[] {Sender, Address, Port});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshServerForwardingCancelEventCallback(EventSender Sender,
                      String Address,
                      int Port);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHServerForwardingCancelEvent(Object obj, String methodName,
                               Class[] params) {
    super(obj, methodName, params);
  }

  public TSSHServerForwardingCancelEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
