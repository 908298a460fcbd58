package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires when a CRL needs to be retrieved from the given provider URL.
 */
public final class TSBXAdESRetrieveCRLEvent extends VirtualClassMethodInvoker {
  public TSBXAdESRetrieveCRLEvent(MethodRecord method) {
    super(method);
  }

  /**
   * invoke returns nothing, so any value the handler returns is discarded. The four arguments must
   * keep the order of the Callback constructor's class list.
   */
  public final void invoke(DestructibleObject Sender, String CRLProviderUrl, TElXMLCRLRef Reference,
      TElXAdESRetrieveCRLEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, CRLProviderUrl, Reference, EventParams });
  }

  public TSBXAdESRetrieveCRLEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The name string and the four types must match the Callback method, including TElXMLCRLRef as
   * the reference type.
   */
  public TSBXAdESRetrieveCRLEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESRetrieveCRLEventCallback", new Class[] { DestructibleObject.class,
        String.class, TElXMLCRLRef.class, TElXAdESRetrieveCRLEventParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESRetrieveCRLEvent() {}

  /**
   * Handler for the CRL retrieval event.
   */
  public static interface Callback {
    public void tsbxAdESRetrieveCRLEventCallback(DestructibleObject Sender, String CRLProviderUrl,
        TElXMLCRLRef Reference, TElXAdESRetrieveCRLEventParams EventParams);
  }
}
