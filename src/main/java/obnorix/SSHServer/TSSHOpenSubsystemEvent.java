package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenSubsystemEvent extends MethodPointer {

  public TSSHOpenSubsystemEvent() {
    super();
  }

  /**
   * The third type is String for Subsystem. The name and types must match the Callback method
   * exactly.
   */
  public TSSHOpenSubsystemEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenSubsystemEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class, String.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection,
      String Subsystem) {

    // Order is sender, connection, subsystem, as in the Class list.
    invokeObjectFunc(new Object[] {Sender, Connection, Subsystem});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenSubsystemEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection,
                      String Subsystem);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenSubsystemEvent(Object obj, String methodName,
                               Class[] params) {
    // params must match these three types in this order for invoke to reach the target.
    super(obj, methodName, params);
  }

  public TSSHOpenSubsystemEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
