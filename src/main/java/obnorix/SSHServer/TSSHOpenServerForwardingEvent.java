package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenServerForwardingEvent extends MethodPointer {

  public TSSHOpenServerForwardingEvent() {
    super();
  }

  /**
   * Only sender and connection are bound. The Class list must match the Callback method, or
   * binding fails.
   */
  public TSSHOpenServerForwardingEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenServerForwardingEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection) {

    // Two-element array in the same order as the bound Class list.
    invokeObjectFunc(new Object[] {Sender, Connection});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenServerForwardingEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenServerForwardingEvent(Object obj, String methodName,
                               Class[] params) {
    // params should be EventSender then TElSSHTunnelConnection, to match what invoke passes.
    super(obj, methodName, params);
  }

  public TSSHOpenServerForwardingEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
