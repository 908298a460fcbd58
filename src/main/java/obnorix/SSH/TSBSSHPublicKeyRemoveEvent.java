/*
 * Dispatches a key plus a TSBInteger state and a TSBString reason to a Callback through the
 * reflective invoker base. The Callback constructor binds tsbsshPublicKeyRemoveEventCallback with
 * four parameter classes. invoke forwards the four arguments in that order to invokeObjectFunc and
 * discards any result.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyRemoveEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyRemoveEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyRemoveEvent()
  {
  }

  public TSBSSHPublicKeyRemoveEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyRemoveEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyRemoveEventCallback", new Class[] {DestructibleObject.class,TElSSHKey.class,TSBInteger.class,TSBString.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyRemoveEventCallback(DestructibleObject Sender, TElSSHKey key, TSBInteger state, TSBString reason);
  }

  public final void invoke(DestructibleObject Sender, TElSSHKey key, TSBInteger state, TSBString reason)
  {
      invokeObjectFunc(new Object[] {Sender,key,state,reason});
  }
}
