/*
 * Connects a password-change handler to the invoker base. invoke delivers the sender first, then
 * the user name, the old and new passwords, and an accept flag.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

/**
 * <p>Fires if the SSH client has sent a password change request.</p>
 */
public final class TSSHAuthPasswordChangeEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthPasswordChangeEventCallback(DestructibleObject Sender, String Username, String OldPassword, String NewPassword, TSBBoolean Accept);
  };

  public TSSHAuthPasswordChangeEvent(Callback __callback) {
    // The three String.class entries in a row cover Username, OldPassword and NewPassword.
    new VirtualClassMethodInvoker(__callback, "tsshAuthPasswordChangeEventCallback", new Class[] {DestructibleObject.class, String.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthPasswordChangeEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthPasswordChangeEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthPasswordChangeEvent() {
  }
  
  /**
   * OldPassword precedes NewPassword in the array. Both are Strings, so swapping them compiles and
   * silently reverses the values the handler sees.
   */
  public final void invoke(DestructibleObject Sender, String Username, String OldPassword, String NewPassword, TSBBoolean Accept) {
    invokeObjectFunc(new Object[] { Sender, Username, OldPassword, NewPassword, Accept});
  }
  
} /* TSSHAuthPasswordChangeEvent */
