package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.SSH.TElSSHTunnelConnection;

/**
 * <p>The event is fired before a remote command is opened on a tunnel connection. The server may prohibit the operation by setting 
 * the Allow variable to False.</p>
 */
public final class TSSHBeforeOpenCommandEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * Command and Allow are wrapper objects shared with the caller. A plain String or boolean
     * could not be changed by the handler for the caller.
     */
    void tsshBeforeOpenCommandEventCallback(DestructibleObject Sender, TElSSHTunnelConnection Connection, TSBString Command, TSBBoolean Allow);
  };

  public TSSHBeforeOpenCommandEvent(Callback __callback) {
    // Class order must follow the Callback: Sender, Connection, Command, Allow.
    new VirtualClassMethodInvoker(__callback, "tsshBeforeOpenCommandEventCallback", new Class[] {DestructibleObject.class, TElSSHTunnelConnection.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHBeforeOpenCommandEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHBeforeOpenCommandEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHBeforeOpenCommandEvent() {
  }
  
  public final void invoke(DestructibleObject Sender, TElSSHTunnelConnection Connection, TSBString Command, TSBBoolean Allow) {
    invokeObjectFunc(new Object[] { Sender, Connection, Command, Allow});
  }
  
} /* TSSHBeforeOpenCommandEvent */
