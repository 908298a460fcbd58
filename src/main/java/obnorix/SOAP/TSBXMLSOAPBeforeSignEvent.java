/*
 * Wraps a callback that takes a sender and a TElXMLSigner so it can be stored and fired as a
 * before-sign event. It can be built from a method record, from an object plus a method name and
 * parameter types, or from a Callback implementation.
 */
package obnorix.SOAP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.TElXMLSigner;

public final class TSBXMLSOAPBeforeSignEvent extends VirtualClassMethodInvoker  {
  public TSBXMLSOAPBeforeSignEvent(MethodRecord _mr) {
    super(_mr);
  }

  /**
   * Packs both arguments, in the order the Callback method declares them, into an array for
   * invokeObjectFunc.
   */
  public final void invoke(DestructibleObject sender, TElXMLSigner signer) {
    invokeObjectFunc(new Object[] { sender, signer });
  }

  public static interface Callback {
    void tsbxmlsoapBeforeSignEventCallback(DestructibleObject Sender, TElXMLSigner Signer);
  }

  public TSBXMLSOAPBeforeSignEvent(Object obj, String method, java.lang.Class []cls) {
    super(obj, method, cls);
  }

  public TSBXMLSOAPBeforeSignEvent(Callback callback) {
    // binds the callback in a temporary invoker and copies its method record into this one
    new VirtualClassMethodInvoker(callback, "tsbxmlsoapBeforeSignEventCallback", new java.lang.Class [] {DestructibleObject.class, TElXMLSigner.class}).method.fpcDeepCopy(method);
  }

  public TSBXMLSOAPBeforeSignEvent() {
    super();
  }

}
