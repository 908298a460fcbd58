/*
 * Typed wrapper for a callback that receives the sender and a hash and returns signature bytes
 * computed by the callback. The target is stored through VirtualClassMethodInvoker, from an
 * explicit holder, name and argument types, from a method record, or from a Callback
 * implementation. In the Callback constructor, the byte-array parameter type is obtained by name,
 * and any failure there is rethrown unchecked. invoke returns the callback's byte array.
 */
package obnorix.PDF.AdES;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPDFRemoteSignEvent extends VirtualClassMethodInvoker {
   public TSBPDFRemoteSignEvent(Object methodHolder, String methodName, Class[] argClasses) {
      super(methodHolder, methodName, argClasses);
   }

   public TSBPDFRemoteSignEvent(MethodRecord methodRecord) {
      super(methodRecord);
   }

   public TSBPDFRemoteSignEvent(TSBPDFRemoteSignEvent.Callback callback) {
      Class<?>[] argTypes = new Class[2];
      Class<?> senderType = DestructibleObject.class;

      try {
         argTypes[0] = senderType;
         // "[B" is the JVM binary name of byte[], so this yields the same class as byte[].class.
         argTypes[1] = Class.forName("[B");
      } catch (Throwable e) {
         // forName declares a checked exception, so the throwable is passed through sneakyThrow to
         // leave the constructor without a throws clause; the throw keyword satisfies the
         // compiler, while sneakyThrow itself throws.
         throw sneakyThrow(e);
      }

      VirtualClassMethodInvoker invoker = new VirtualClassMethodInvoker(callback, "tsbpdfRemoteSignEventCallback", argTypes);
      // Deep-copies the method record resolved for tsbpdfRemoteSignEventCallback into this
      // wrapper's method field.
      invoker.method.fpcDeepCopy(method);
   }

   public final byte[] invoke(DestructibleObject sender, byte[] hash) {
      // The callback's return value is cast to byte[]; a result of another type fails at this
      // cast.
      return (byte[])invokeObjectFunc(new Object[]{sender, hash});
   }

   public TSBPDFRemoteSignEvent() {
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes the cast to T unchecked, so the original throwable is thrown as is; the
      // RuntimeException return type only lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }

   public interface Callback {
      byte[] tsbpdfRemoteSignEventCallback(DestructibleObject sender, byte[] hash);
   }
}
