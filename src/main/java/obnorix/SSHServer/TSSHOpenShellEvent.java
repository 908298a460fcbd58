package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenShellEvent extends MethodPointer {

  public TSSHOpenShellEvent() {
    super();
  }

  /**
   * The name string must stay in step with the Callback method, since binding looks it up by name
   * and parameter types.
   */
  public TSSHOpenShellEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenShellEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection) {

    // Arguments follow the Class list order.
    invokeObjectFunc(new Object[] {Sender, Connection});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenShellEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenShellEvent(Object obj, String methodName,
                               Class[] params) {
    // params must match invoke's two arguments in order.
    super(obj, methodName, params);
  }

  public TSSHOpenShellEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
