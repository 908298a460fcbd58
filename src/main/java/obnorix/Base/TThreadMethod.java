/*
 * Wraps a bound no-argument method so it can run as a Runnable: run calls invoke, which calls
 * invokeObjectFunc with an empty argument array and drops the result. The Callback constructor
 * binds to the callback's tThreadMethodCallback and copies that binding into this instance's own
 * method record.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TThreadMethod extends VirtualClassMethodInvoker implements Runnable {

  public TThreadMethod(MethodRecord method) { super(method); }

  public TThreadMethod(Object obj, String methodName, Class[] argClasses) { super(obj, methodName, argClasses); }

  public TThreadMethod(Callback callback) {
    new VirtualClassMethodInvoker(callback, "tThreadMethodCallback", new Class[] {}).method.fpcDeepCopy(method);
  }

  public TThreadMethod() {}

  public final void invoke()
  {
    invokeObjectFunc(new Object[] {});
  }

  @Override
  public void run()
  {
    invoke();
  }

  public interface Callback {
    public void tThreadMethodCallback();
  }
}
