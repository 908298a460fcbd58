package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenClientForwardingEvent extends MethodPointer {

  public TSSHOpenClientForwardingEvent() {
    super();
  }

  /**
   * The name and Class list must match Callback exactly, or the binding breaks. The temporary
   * pointer is dropped once its method is copied.
   */
  public TSSHOpenClientForwardingEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenClientForwardingEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection,
      String OriginatorAddress,
      int OriginatorPort,
      String DestinationAddress,
      int DestinationPort) {

    // Element order must follow that Class list. Both int ports are boxed to Integer here.
    invokeObjectFunc(new Object[] {Sender, Connection, OriginatorAddress, OriginatorPort, DestinationAddress, DestinationPort});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenClientForwardingEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection,
                      String OriginatorAddress,
                      int OriginatorPort,
                      String DestinationAddress,
                      int DestinationPort);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenClientForwardingEvent(Object obj, String methodName,
                               Class[] params) {
    // params must list the target method's parameter types in the order invoke passes them.
    super(obj, methodName, params);
  }

  public TSSHOpenClientForwardingEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
