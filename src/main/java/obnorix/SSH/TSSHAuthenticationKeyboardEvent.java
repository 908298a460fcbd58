/*
 * Hands a list of names, a boolean array and a responses list to a Callback through the reflective
 * invoker base. The Callback constructor binds tsshAuthenticationKeyboardEventCallback. invoke
 * passes a fresh boolean array in place of the caller's own.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;

public final class TSSHAuthenticationKeyboardEvent extends VirtualClassMethodInvoker {

  public TSSHAuthenticationKeyboardEvent(MethodRecord record)
  {
      super(record);
  }

  public TSSHAuthenticationKeyboardEvent()
  {
  }

  public TSSHAuthenticationKeyboardEvent(Object Receiver, String MethodName, Class[] TypeList)
  {
      super(Receiver, MethodName, TypeList);
  }

  public TSSHAuthenticationKeyboardEvent(Callback cb) throws ClassNotFoundException {
      // bind the callback method through a temporary invoker and copy its method record into this one
      new VirtualClassMethodInvoker(cb, "tsshAuthenticationKeyboardEventCallback", new Class[] {DestructibleObject.class,TElStringList.class,Class.forName("[Z"),TElStringList.class }).method.fpcDeepCopy(method);
  }
  public interface Callback {
    void tsshAuthenticationKeyboardEventCallback(DestructibleObject Sender, TElStringList names, boolean[] showRespAttrs, TElStringList responses);
  }

  public final void invoke(DestructibleObject Sender, TElStringList names, boolean[] showRespAttrs, TElStringList responses)
  {
      boolean[] t;
      // A null array becomes a zero-length one, and a length-3 input gives a t of length 3. Either
      // way the callback receives t, never the caller's own array object.
      t = new boolean[(showRespAttrs!=null) ? (showRespAttrs.length) : 0];
      ArrayHelper.copyBooleans(showRespAttrs,t);
      invokeObjectFunc(new Object[] {Sender,names,t,responses});
  }
}
