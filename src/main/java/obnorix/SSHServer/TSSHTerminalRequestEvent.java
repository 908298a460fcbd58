package obnorix.SSHServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElTerminalInfo;

/**
 * This event fires with the connection, a TElTerminalInfo and a TSBBoolean Accept holder.
 */
public final class TSSHTerminalRequestEvent extends MethodPointer {

  public TSSHTerminalRequestEvent() {
    super();
  }

  /**
   * The name and all four types, including TElTerminalInfo and TSBBoolean, must match the Callback
   * method, or binding fails.
   */
  public TSSHTerminalRequestEvent(Callback CB) {
    // bind the callback, then copy its method into this event
    new MethodPointer(CB,
        "tsshTerminalRequestEventCallback",
        new Class[] {EventSender.class, TElSSHTunnelConnection.class, TElTerminalInfo.class, TSBBoolean.class})
        .method.fpcDeepCopy(method);
  }

  /**
   * Call the callback method.
   */
      public final void invoke(
      EventSender Sender,
      TElSSHTunnelConnection Connection,
      TElTerminalInfo Terminal,
      TSBBoolean Accept) {

    // Accept goes in as the caller's own TSBBoolean reference, not a copy.
    invokeObjectFunc(new Object[] {Sender, Connection, Terminal, Accept});
  }

  /** Java callback. Implement this and pass it to the constructor. */
  public interface Callback {
    void tsshTerminalRequestEventCallback(EventSender Sender,
                      TElSSHTunnelConnection Connection,
                      TElTerminalInfo Terminal,
                      TSBBoolean Accept);
  }

  /**
   * ctor. Binds to the named method of the given object.
   */
  public TSSHTerminalRequestEvent(Object obj, String methodName,
                               Class[] params) {
    super(obj, methodName, params);
  }

  public TSSHTerminalRequestEvent(ClassTypeDescriptor ctd) {
    super(ctd);
  }
}
