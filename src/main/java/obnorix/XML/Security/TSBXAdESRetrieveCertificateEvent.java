package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Fires when a certificate needs to be retrieved from the given download URL.
 */
public final class TSBXAdESRetrieveCertificateEvent extends VirtualClassMethodInvoker {
  public TSBXAdESRetrieveCertificateEvent(MethodRecord method) {
    super(method);
  }

  /**
   * The four arguments are passed by position in the order of the Callback constructor's class
   * list. The handler's return value is discarded.
   */
  public final void invoke(DestructibleObject Sender, String DownloadUrl, TElXMLCertID Reference,
      TElXAdESRetrieveCertificateEventParams EventParams) {
    invokeObjectFunc(new Object[] { Sender, DownloadUrl, Reference, EventParams });
  }

  public TSBXAdESRetrieveCertificateEvent(Object methodthis, String methodname, Class<?>[] cl) {
    super(methodthis, methodname, cl);
  }

  /**
   * The reference type here is TElXMLCertID. The V2 event uses TElXMLCertIDV2 but shares the same
   * params class, so keep the two bindings distinct.
   */
  public TSBXAdESRetrieveCertificateEvent(Callback cb) {
    // Binds a temporary invoker to the callback and copies its method record into this one.
    new VirtualClassMethodInvoker(cb, "tsbxAdESRetrieveCertificateEventCallback", new Class[] { DestructibleObject.class,
        String.class, TElXMLCertID.class, TElXAdESRetrieveCertificateEventParams.class }).method
        .fpcDeepCopy(method);
  }

  public TSBXAdESRetrieveCertificateEvent() {}

  /**
   * Handler for the certificate retrieval event.
   */
  public static interface Callback {
    public void tsbxAdESRetrieveCertificateEventCallback(DestructibleObject Sender,
        String DownloadUrl, TElXMLCertID Reference,
        TElXAdESRetrieveCertificateEventParams EventParams);
  }
}
