/*
 * Adapts a callback that takes a sender and a PKCS#11 slot info object to the reflective
 * VirtualClassMethodInvoker base; invoke packs both arguments into one Object array for
 * invokeObjectFunc.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElPKCSSlotEventEvent extends VirtualClassMethodInvoker {
  public TElPKCSSlotEventEvent() {
    super();
  }

  public TElPKCSSlotEventEvent(MethodRecord method) {
    super(method);
  }

  /**
   * Builds a throwaway invoker bound by reflection to the callback's tElPKCSSlotEventEventCallback
   * with exactly these two parameter types, then calls fpcDeepCopy on that invoker's method record
   * with this object's method field.
   */
  public TElPKCSSlotEventEvent(final Callback callbackInstance) {
    new VirtualClassMethodInvoker(callbackInstance, "tElPKCSSlotEventEventCallback", new Class[] { DestructibleObject.class, TElPKCS11SlotInfo.class }).method
        .fpcDeepCopy(method);
  }

  public final void invoke(DestructibleObject Sender, obnorix.PKI.TElPKCS11SlotInfo Event) {
    invokeObjectFunc(new Object[] { Sender, Event });
  }

  public TElPKCSSlotEventEvent(final Object callbackInstance, final String methodNameForReflection, final Class[] argDeclarationClasses) {
    super(callbackInstance, methodNameForReflection, argDeclarationClasses);
  }

  public interface Callback {
    public void tElPKCSSlotEventEventCallback(DestructibleObject Sender, obnorix.PKI.TElPKCS11SlotInfo Event);
  }
}
