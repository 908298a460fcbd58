package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSSHServerForwardingRequestEvent extends MethodPointer {

  public TSSHServerForwardingRequestEvent() {
    super();
  }

  /**
   * Accept and Allocated_Port are holder types, not primitives. The Class list must use TSBBoolean
   * and TSBInteger to match Callback.
   */
  public TSSHServerForwardingRequestEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshServerForwardingRequestEventCallback",
        new Class[] {EventSender.class, String.class, int.class, TSBBoolean.class, TSBInteger.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      String Address,
      int Port,
      TSBBoolean Accept,
      TSBInteger Allocated_Port) {

    // Only Port is boxed. Accept and Allocated_Port go into the array as the caller's own
    // references.
    invokeObjectFunc(new Object[] {Sender, Address, Port, Accept, Allocated_Port});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshServerForwardingRequestEventCallback(EventSender Sender,
                      String Address,
                      int Port,
                      TSBBoolean Accept,
                      TSBInteger Allocated_Port);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHServerForwardingRequestEvent(Object obj, String methodName,
                               Class[] params) {
    // params must match the five types in invoke's order.
    super(obj, methodName, params);
  }

  public TSSHServerForwardingRequestEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
