package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenX11ForwardingEvent extends MethodPointer {

  public TSSHOpenX11ForwardingEvent() {
    super();
  }

  /**
   * Unlike the client forwarding event, only the originator is bound. The name and all four types
   * must match the Callback method.
   */
  public TSSHOpenX11ForwardingEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenX11ForwardingEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class, String.class, int.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection,
      String OriginatorAddress,
      int OriginatorPort) {

    // OriginatorPort is boxed to Integer. Order follows the Class list.
    invokeObjectFunc(new Object[] {Sender, Connection, OriginatorAddress, OriginatorPort});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenX11ForwardingEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection,
                      String OriginatorAddress,
                      int OriginatorPort);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenX11ForwardingEvent(Object obj, String methodName,
                               Class[] params) {
    // params must list EventSender, TElSSHTunnelConnection, String and int in this order.
    super(obj, methodName, params);
  }

  public TSSHOpenX11ForwardingEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
