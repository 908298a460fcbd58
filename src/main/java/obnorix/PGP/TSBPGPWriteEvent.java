/*
 * Typed event that delivers a write, given as a buffer with an offset and a count along with the
 * sender and originator, to a bound handler through invokeObjectFunc. The Callback constructor
 * resolves byte[] by name, binds the interface method through a temporary invoker and deep-copies
 * its record into this event.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPWriteEvent extends VirtualClassMethodInvoker {
  public interface Callback {
    void tsbpgpWriteEventCallback(DestructibleObject sender, DestructibleObject originator, byte[] buffer, int offset, int count);
  }

  public TSBPGPWriteEvent(MethodRecord m) {
    super(m);
  }
  public final void invoke(DestructibleObject sender, DestructibleObject originator, byte[] buffer, int offset, int count) {
    // offset and count are boxed to Integer so they fit the Object array, matching the
    // Integer.TYPE entries in the bound signature.
    invokeObjectFunc(new Object[] {sender, originator, buffer, Integer.valueOf(offset), Integer.valueOf(count)});
  }
  public TSBPGPWriteEvent(Object delegate, String meth, Class[] signature) {
    super(delegate, meth, signature);
  }
  public TSBPGPWriteEvent(final Callback aCallback) throws java.lang.ClassNotFoundException {
    // "[B" names byte[]; if the lookup fails, the constructor throws a declared
    // ClassNotFoundException.
    final Class clbuffer = Class.forName("[B");
    // Bind the callback and copy the resulting method record into this event
    new VirtualClassMethodInvoker(aCallback, "tsbpgpWriteEventCallback",
      new Class[] {DestructibleObject.class, DestructibleObject.class, (Class)clbuffer, Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);
  }
  public TSBPGPWriteEvent() {
    super();
  }
}
