/*
 * Typed event that passes a sender, a set of hashes and a signature type to a bound handler
 * through invokeObjectFunc. The Callback constructor looks up byte[][] by name, binds the
 * interface method through a temporary invoker and deep-copies its method record into this event.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPGPSignedEvent extends VirtualClassMethodInvoker {
  public interface Callback {
    void tsbpgpSignedEventCallback(DestructibleObject sender, byte[][] hashes, TSBPGPSignatureType signatureType);
  }

  public TSBPGPSignedEvent(MethodRecord m) {
    super(m);
  }
  public final void invoke(DestructibleObject sender, byte[][] hashes, TSBPGPSignatureType signatureType) {
    invokeObjectFunc(new Object[] {sender, hashes, signatureType});
  }
  public TSBPGPSignedEvent(Object delegate, String meth, Class[] signature) {
    super(delegate, meth, signature);
  }
  public TSBPGPSignedEvent(final Callback aCallback) {
    try {
      // "[[B" is the JVM name for byte[][], which matches the hashes parameter.
      final Class clHashes = Class.forName("[[B");
      // Bind the callback and copy the resulting method record into this event
      new VirtualClassMethodInvoker(aCallback, "tsbpgpSignedEventCallback",
        new Class[] {DestructibleObject.class, (Class)clHashes, TSBPGPSignatureType.class}).method.fpcDeepCopy(method);
    }
    catch (java.lang.Throwable t) {throw rethrow(t);}
  }
  public TSBPGPSignedEvent() {
    super();
  }
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unchanged and nothing is ever
    // returned.
    throw (T) thrown;
  }
}
