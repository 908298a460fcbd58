package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenCommandEvent extends MethodPointer {

  public TSSHOpenCommandEvent() {
    super();
  }

  /**
   * The name and types must match tsshOpenCommandEventCallback, or binding fails.
   */
  public TSSHOpenCommandEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenCommandEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class, String.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection,
      String Command) {

    // Same order as the Class list: sender, connection, command.
    invokeObjectFunc(new Object[] {Sender, Connection, Command});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenCommandEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection,
                      String Command);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenCommandEvent(Object obj, String methodName,
                               Class[] params) {
    // params should match the three-argument order invoke uses: EventSender,
    // TElSSHTunnelConnection, String.
    super(obj, methodName, params);
  }

  public TSSHOpenCommandEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
