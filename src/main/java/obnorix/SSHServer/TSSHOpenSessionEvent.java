package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.SSHCommon.TElSSHTunnelConnection;

public final class TSSHOpenSessionEvent extends MethodPointer {

  public TSSHOpenSessionEvent() {
    super();
  }

  /**
   * Binding uses the exact name tsshOpenSessionEventCallback and these two types, so a rename on
   * either side breaks it.
   */
  public TSSHOpenSessionEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshOpenSessionEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection) {

    // Order must match the Class list above.
    invokeObjectFunc(new Object[] {Sender, Connection});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshOpenSessionEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHOpenSessionEvent(Object obj, String methodName,
                               Class[] params) {
    // For this form, params must describe a method taking EventSender and TElSSHTunnelConnection.
    super(obj, methodName, params);
  }

  public TSSHOpenSessionEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
