/*
 * Adapts a Callback object to the reflective invoker base, so a key, its attributes, a reply flag,
 * and state and reason objects can be passed to it through invoke. The Callback constructor
 * resolves tsbsshPublicKeyAddEventCallback by name and parameter classes. invoke boxes its six
 * arguments into one array for invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBSSHPublicKeyAddEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyAddEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyAddEvent()
  {
  }

  public TSBSSHPublicKeyAddEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyAddEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyAddEventCallback", new Class[] {DestructibleObject.class,TElSSHKey.class,TElSSHPublicKeyAttributes.class,Boolean.TYPE,TSBInteger.class,TSBString.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyAddEventCallback(DestructibleObject Sender, TElSSHKey key, TElSSHPublicKeyAttributes attributes, boolean wantReply, TSBInteger state, TSBString reason);
  }

  public final void invoke(DestructibleObject Sender, TElSSHKey key, TElSSHPublicKeyAttributes attributes, boolean wantReply, TSBInteger state, TSBString reason)
  {
      // wantReply is autoboxed to Boolean here, and any value invokeObjectFunc produces is
      // dropped.
      invokeObjectFunc(new Object[] {Sender,key,attributes,wantReply,state,reason});
  }
}
