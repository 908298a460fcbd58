/*
 * Wraps a handler asked before X11 forwarding opens, passing the sender, a cookie string, a screen
 * number and a TSBBoolean to the bound method; this event has no connection argument. Handlers are
 * bound from a MethodRecord, from an object with a method name and types, or from a Callback.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSSHBeforeOpenX11ForwardingEvent extends VirtualClassMethodInvoker
{

  public TSSHBeforeOpenX11ForwardingEvent(MethodRecord method)
  {
    super(method);
  }

  public final void invoke(DestructibleObject sender,
                           String singleCookie,
                           int screenNumber,
                           TSBBoolean accept)
  {
    // screenNumber is autoboxed to an Integer in the array, while the lookup in the Callback
    // constructor names int.class for that position.
    invokeObjectFunc(new Object[]{sender, singleCookie, screenNumber, accept});
  }

  public TSSHBeforeOpenX11ForwardingEvent(java.lang.Object obj, String methodName, Class[] parameterTypes)
  {
    super(obj, methodName, parameterTypes);
  }

  public TSSHBeforeOpenX11ForwardingEvent(Callback handler)
  {
    // resolve the handler's callback method and copy it into this event
    new VirtualClassMethodInvoker(handler, "tsshBeforeOpenX11ForwardingEventCallback", new Class[]{DestructibleObject.class, String.class, int.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSSHBeforeOpenX11ForwardingEvent()
  {
  }

  public interface Callback
  {

    public void tsshBeforeOpenX11ForwardingEventCallback(DestructibleObject sender,
                                                         String singleCookie,
                                                         int screenNumber,
                                                         TSBBoolean accept);

  } // tsshBeforeOpenX11ForwardingEventCallback

};
