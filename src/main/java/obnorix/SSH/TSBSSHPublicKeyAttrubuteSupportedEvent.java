/*
 * Routes an attribute name and a TSBBoolean to a Callback through the reflective invoker base. The
 * Callback constructor binds tsbsshPublicKeyAttrubuteSupportedEventCallback by name and parameter
 * types. invoke forwards all three arguments in one array to invokeObjectFunc.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBSSHPublicKeyAttrubuteSupportedEvent extends VirtualClassMethodInvoker {

  public TSBSSHPublicKeyAttrubuteSupportedEvent(MethodRecord record)
  {
      super(record);
  }

  public TSBSSHPublicKeyAttrubuteSupportedEvent()
  {
  }

  public TSBSSHPublicKeyAttrubuteSupportedEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSBSSHPublicKeyAttrubuteSupportedEvent(Callback cb) {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsbsshPublicKeyAttrubuteSupportedEventCallback", new Class[] {DestructibleObject.class,String.class,TSBBoolean.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsbsshPublicKeyAttrubuteSupportedEventCallback(DestructibleObject Sender, String attribute, TSBBoolean supported);
  }

  public final void invoke(DestructibleObject Sender, String attribute, TSBBoolean supported)
  {
      // Unlike a primitive, supported is already an object and goes into the array without boxing.
      invokeObjectFunc(new Object[] {Sender,attribute,supported});
  }
}
