/*
 * Reports an int code, a reason phrase and a data string to a Callback through the reflective
 * invoker base. The Callback constructor binds tsbsshPublicKeyStatusEventCallback, and invoke
 * forwards the four arguments to invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSHPublicKeyStatusEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyStatusEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyStatusEvent()
  {
  }

  public TSBSSHPublicKeyStatusEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyStatusEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyStatusEventCallback", new Class[] {DestructibleObject.class,Integer.TYPE,String.class,String.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyStatusEventCallback(DestructibleObject Sender, int code, String reasonPhrase, String data);
  }

  public final void invoke(DestructibleObject Sender, int code, String reasonPhrase, String data)
  {
      invokeObjectFunc(new Object[] {Sender,code,reasonPhrase,data});
  }
}
