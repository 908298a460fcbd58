/*
 * Binds a handler with the Callback signature to a VirtualClassMethodInvoker. The firing side then
 * calls invoke with a sender and an accept flag.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

/**
 * <p>The event is fired when termination of the subsystem is requested.</p>
 */
public final class TSBSSHSubsystemHandlerTerminateRequest extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsbsshSubsystemHandlerTerminateRequestCallback(DestructibleObject Sender, TSBBoolean Accept);
  };

  /**
   * Builds a temporary invoker that names the Callback method and its two parameter classes. It
   * passes that invoker's method record and this object's own record to fpcDeepCopy, then discards
   * the temporary.
   */
  public TSBSSHSubsystemHandlerTerminateRequest(Callback __callback) {
    new VirtualClassMethodInvoker(__callback, "tsbsshSubsystemHandlerTerminateRequestCallback", new Class[] {DestructibleObject.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSSHSubsystemHandlerTerminateRequest(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSBSSHSubsystemHandlerTerminateRequest(MethodRecord method) {
  	super(method);
  }
  
  public TSBSSHSubsystemHandlerTerminateRequest() {
  }
  
  public final void invoke(DestructibleObject Sender, TSBBoolean Accept) {
    invokeObjectFunc(new Object[] { Sender, Accept});
  }
  
} /* TSBSSHSubsystemHandlerTerminateRequest */
